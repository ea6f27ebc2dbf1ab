/*
 * Groups map items into clusters for a given zoom. Their projected positions go into a quadtree,
 * and for each item not yet placed, every item inside a zoom-scaled square around it is gathered.
 * Items are held twice: in an insertion-ordered list that drives the clustering pass, and in the
 * spatial index that answers range searches. Both are changed only under the index lock so they
 * stay in step. Each item joins the cluster whose seed is nearest, and an item with no neighbours
 * is returned as its own one-item cluster.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.AbstractAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemClusterAlgorithm<T extends ClusterItem>
    extends AbstractAlgorithm<T> {
  /**
   * A world width of 1 maps every position into the unit square, which matches the 0 to 1 bounds
   * of the quadtree below.
   */
  public static final SphericalMercatorProjection PROJECTION =
      new SphericalMercatorProjection(1d);

  public static SphericalMercatorProjection getProjection() {
    return PROJECTION;
  }

  /**
   * Clustering distance in dp.
   */
  public int maxDistance = 100;

  public final Collection<IndexedItem<T>>
      items = new ArrayList<>();
  /**
   * The index holds all the items, and allows to find them
   * quickly by their location.
   */
  public final PointQuadTree<
      IndexedItem<T>> index = new PointQuadTree<>(0d,
      1d,
      0d,
      1d);

  /**
   * Squared distance between two projected points.
   */
  public final double distanceSquared(Point a, Point b) {
    // Kept squared because it is only compared with other squared distances, so no square root is
    // needed.
    return (a.x - b.x) * (a.x - b.x) +
        (a.y - b.y) * (a.y - b.y);
  }

  /**
   * Builds a square of side epsilon centred on the point, so epsilon is the full width, not a
   * radius.
   */
  public final Bounds boundsAround(
      Point point, double epsilon) {
    return new Bounds(
        point.x - epsilon / 2,
        point.x + epsilon / 2,
        point.y - epsilon / 2,
        point.y + epsilon / 2);
  }

  @Override
  public Set<? extends Cluster<T>> getClusters(float zoom) {
    // Fractional zoom is truncated, so 10.7 clusters like 10. With maxDistance 100 the span is 100
    // / 1024 / 256, about 0.00038 of the world width, at zoom 10, and about 0.39 at zoom 0.
    int discreteZoom = (int) zoom;
    // Search span in projected units for this zoom level
    double zoomSpecificSpan =
        maxDistance / Math.pow(2, discreteZoom) / 256;
    Set<IndexedItem<T>> visitedCandidates =
        new HashSet<>();
    Set<Cluster<T>> results =
        new HashSet<>();
    // Squared distance from each placed item to the seed of the cluster that owns it; singletons
    // get 0.
    Map<IndexedItem<T>, Double> distanceToCluster =
        new HashMap<>();
    // Owning cluster per item, so an item can be moved when a closer seed claims it; singletons
    // have no entry here.
    Map<IndexedItem<T>, StaticCluster<T>>
        itemToCluster = new HashMap<>();

    synchronized (index) {
      // The list order decides which items become seeds, so the same items added in another order
      // can cluster differently.
      for (IndexedItem<T> candidate : items) {
        if (visitedCandidates.contains(candidate)) {
          // Candidate is already part of another cluster.
          continue;
        }

        Bounds searchBounds =
            boundsAround(
                candidate.getPoint(), zoomSpecificSpan);
        Collection<IndexedItem<T>> clusterItems;
        clusterItems = index.search(searchBounds);
        // The search result includes the candidate itself, so a size of 1 means no neighbours. The
        // wrapper is itself a one-item Cluster, so it goes into the results directly.
        if (clusterItems.size() == 1) {
          // Only the current marker is in range
          // Just add the single item to the results.
          results.add(candidate);
          visitedCandidates.add(candidate);
          distanceToCluster.put(candidate, 0d);
          continue;
        }
        // The cluster is placed at the seed's position, not at the mean of its members.
        StaticCluster<T>
            cluster = new StaticCluster<T>(
            candidate.item.getPosition());
        results.add(cluster);

        for (IndexedItem<T> clusterItem : clusterItems) {
          Double currentDistance =
              distanceToCluster.get(clusterItem);
          double distance =
              distanceSquared(clusterItem.getPoint(),
                  candidate.getPoint());
          // Only do the following if we're the first or
          // the cheapest to add the current item.
          if (currentDistance != null) {
            // The comparison is strict, so on a tie the item moves to the newer cluster.
            if (currentDistance < distance) {
              continue;
            }
            // We're cheaper: take the item out of its old cluster
            if (itemToCluster.get(clusterItem) != null) {
              // The null check covers singletons, which have a distance entry but no owning
              // cluster.
              itemToCluster.get(clusterItem)
                  .remove(clusterItem.item);
            }
          }
          distanceToCluster.put(clusterItem, distance);
          cluster.add(clusterItem.item);
          itemToCluster.put(clusterItem, cluster);
        }
        // Every in-range item is marked visited, even one kept by a closer cluster, so none of
        // them later seeds a cluster of its own.
        visitedCandidates.addAll(clusterItems);
      }
    }
    return results;
  }

  @Override
  public void clearItems() {
    synchronized (index) {
      items.clear();
      index.clear();
    }
  }

  @Override
  public boolean addItem(T marker) {
    // The wrapper projects the position once, when it is constructed.
    IndexedItem<T> point =
        new IndexedItem<>(marker);
    synchronized (index) {
      items.add(point);
      index.add(point);
    }
    return true;
  }

  @Override
  public boolean addItems(Collection<T> items) {
    for (T item : items) {
      addItem(item);
    }
    // Returns true whenever the collection is non-empty, since addItem always reports success.
    return !items.isEmpty();
  }

  @Override
  public boolean removeItem(T marker) {
    // A fresh wrapper finds the stored one because equality depends only on the wrapped item.
    IndexedItem<T> point =
        new IndexedItem<>(marker);
    synchronized (index) {
      boolean removed = items.remove(point);
      if (removed) {
        index.remove(point);
      }
      return removed;
    }
  }

  @Override
  public boolean removeItems(Collection<T> markers) {
    boolean removed = false;
    for (T marker : markers) {
      if (removeItem(marker)) {
        removed = true;
      }
    }
    return removed;
  }

  @Override
  public boolean updateItem(T marker) {
    // The lock is reentrant, so the nested locks in removeItem and addItem are fine. Holding it
    // across both steps keeps other threads from seeing the item missing. Re-adding projects the
    // item's current position again.
    synchronized (index) {
      boolean result = removeItem(marker);
      if (result) {
        result = addItem(marker);
      }
      return result;
    }
  }

  @Override
  public void setMaxDistanceBetweenClusteredItems(
      int maxDistance) {
    this.maxDistance = maxDistance;
  }

  @Override
  public int getMaxDistanceBetweenClusteredItems() {
    return maxDistance;
  }

  @Override
  public Collection<T> getItems() {
    // Copied into a new list under the lock, so the caller can iterate without holding it.
    List<T> results = new ArrayList<>();
    synchronized (index) {
      for (IndexedItem<T> point : items) {
        results.add(point.item);
      }
    }
    return results;
  }

  /**
   * Pairs an item with its projected point for the quadtree, and also serves as a one-item Cluster
   * for items with no neighbours.
   */
  private static class IndexedItem
      <T extends ClusterItem>
      implements
      PointQuadTree.Item,
      Cluster<T> {
    public final T item;
    public final LatLng position;
    public final Point point;
    public Set<T> clusterItems;

    public IndexedItem(T item) {
      this.item = item;
      this.position = item.getPosition();
      point = getProjection().toPoint(
          position);
      clusterItems = Collections.singleton(this.item);
    }

    @Override
    public int getSize() {
      return 1;
    }

    @Override
    public Set<T> getItems() {
      return clusterItems;
    }

    @Override
    public Point getPoint() {
      return point;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof IndexedItem)) {
        return false;
      }
      // Equality and hash use only the wrapped item, so two wrappers of one item match in sets,
      // maps and removal.
      return ((IndexedItem) obj).item.equals(item);
    }

    @Override
    public LatLng getPosition() {
      return position;
    }

    @Override
    public int hashCode() {
      return item.hashCode();
    }
  }
}
