package msmt.nemo.view;

import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over a live list of the scenario (platforms, sources or modes), so that adding,
 * removing and reordering through the model changes the scenario itself.
 *
 * @param <T> the type of the items
 */
public class FancyListModel<T> extends AbstractListModel<T> implements Iterable<T> {
    private static final long serialVersionUID = 1L;
    private final List<T> list;

    /**
     * @param list the live list shown by the model
     */
    public FancyListModel(List<T> list) {
        assert list != null : "FancyListModel: null list";
        this.list = list;
    }

    /** @param item the item appended to the list */
    public void add(T item) {
        list.add(item);
        fireIntervalAdded(this, list.size() - 1, list.size() - 1);
    }

    /**
     * @param index where the item goes
     * @param item the item inserted
     */
    public void add(int index, T item) {
        list.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    /**
     * @param item the item removed from the list
     * @return true when it was in the list
     */
    public boolean remove(T item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return false;
        }
        list.remove(index);
        fireIntervalRemoved(this, index, index);
        return true;
    }

    /** @return the item at the index */
    public T get(int index) {
        return list.get(index);
    }

    /** @return the index of the item, -1 when absent */
    public int indexOf(T item) {
        return list.indexOf(item);
    }

    /** @return the number of items */
    public int size() {
        return list.size();
    }

    /** Tells the list that the contents changed. */
    public void refresh() {
        fireContentsChanged(this, 0, Math.max(0, list.size() - 1));
    }

    /** Sorts the list by the items' own order, their priority, then refreshes. */
    public void crazyRefresh() {
        list.sort(null);
        refresh();
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public T getElementAt(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}
