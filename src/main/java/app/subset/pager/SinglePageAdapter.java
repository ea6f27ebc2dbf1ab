package app.subset.pager;

import b.m.a.n;

public class SinglePageAdapter extends SubsetPagerAdapter {

    
    public SinglePageAdapter(n fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 1;
    }
    
}
