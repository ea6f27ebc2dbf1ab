package app.data.sort;
