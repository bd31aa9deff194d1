package com.elnotra.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapts arrays and other collections to display elements from the provided collection as items
 * beneath the given layout resource. {@link FilterableArrayAdapter} provides a static method to
 * create an adapter from an array resource, and constructors that wrap existing arrays and
 * collections, including {@link List}s.
 * <p>
 * The adapter uses each element's {@code toString()} (or the element itself if it is a
 * CharSequence) as the text of the {@link TextView} identified by the field id, or of the whole
 * item view when the field id is 0.
 * </p>
 *
 * <p>
 * A dropdown view may be designated using {@link #setDropDownViewResource(int)}.
 * </p>
 *
 * <p>
 * Items are filtered by matching the lowercase constraint against the lowercase text of each
 * element or any of its space-separated words.
 * </p>
 *
 * @param <T> The type of the adapter's elements.
 */
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The resource identifier of the layout file containing a layout that defines the view for a
     * single element within the available data.
     */
    private int itemResourceId;
    /**
     * The resource identifier of the layout file containing a layout that defines the dropdown view
     * for a single entry within the dropdown list.
     */
    private int dropDownResourceId;
    /**
     * The layout inflater service used to generate and inflate the adapter's item views.
     */
    private LayoutInflater inflater;

    /**
     * The resource ID of the {@link TextView} within the item layout, or 0 if the whole layout is
     * a TextView.
     */
    private int fieldId = 0;

    /**
     * A flag for whether to call {@link #notifyDataSetChanged()} after any explicit changes to the
     * adaptee elements.
     */
    private boolean notifyOnChange = true;

    /**
     * The elements with which to represent views in the adaptee.
     */
    private List<T> objects;

    /**
     * A copy of the full element list, created on first filtering. While it exists, modifications
     * are applied to it instead of {@link #objects}.
     */
    private ArrayList<T> originalValues;

    /**
     * The filter returned by {@link #getFilter()}, created on first use.
     */
    private ArrayFilter filter;

    /**
     * Lock guarding modifications of {@link #objects} and {@link #originalValues} and the copies
     * taken while filtering.
     */
    private final Object lock = new Object();

    /**
     * Kept only for getContext.
     */
    private Context context;

    /**
     * Constructs a new {@code FilterableArrayAdapter} with an empty list of elements. The given
     * resource is used for both the item views and the dropdown views; the whole layout is
     * assumed to be a {@link TextView}.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     */
    public FilterableArrayAdapter(Context context, int resource) {
        init(context, resource, 0, new ArrayList<>());
    }

    /**
     * Constructs a new {@code FilterableArrayAdapter} with an empty list of elements. The given
     * resource is used for both the item views and the dropdown views.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file.
     * @param fieldId  The identifier for a {@link TextView} in the layout {@code resource}, or 0
     *                 if the layout itself is a {@link TextView}.
     */
    public FilterableArrayAdapter(Context context, int resource, int fieldId) {
        init(context, resource, fieldId, new ArrayList<>());
    }

    /**
     * Constructs a new {@code FilterableArrayAdapter} backed by the given array. The whole layout
     * is assumed to be a {@link TextView}.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the {@link android.widget.ListView}.
     */
    public FilterableArrayAdapter(Context context,
                                  int resource,
                                  T[] objects) {
        // Arrays.asList gives a fixed-size list backed by the array. Before the first filtering,
        // add, insert, remove and clear throw UnsupportedOperationException, and set-style changes
        // write through to the array.
        init(context, resource, 0, Arrays.asList(objects));
    }

    /**
     * Constructs a new {@code FilterableArrayAdapter} backed by the given array.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file.
     * @param fieldId  The identifier for a {@link TextView} in the layout {@code resource}, or 0
     *                 if the layout itself is a {@link TextView}.
     * @param objects  The objects to represent in the {@link android.widget.ListView}.
     */
    public FilterableArrayAdapter(Context context, int resource, int fieldId, T[] objects) {
        init(context, resource, fieldId, Arrays.asList(objects));
    }

    /**
     * Constructs a new {@code FilterableArrayAdapter} backed by the given list. The whole layout
     * is assumed to be a {@link TextView}.
     *
     * @param context     The current context.
     * @param resource    The resource ID for a layout file containing a TextView to use when
     *                    instantiating views.
     * @param objectsList The objects to represent in the {@link android.widget.ListView}.
     */
    public FilterableArrayAdapter(Context context,
                                  int resource,
                                  List<T> objectsList) {
        // The list is used as given, not copied. Outside changes to it show up only after a
        // notify.
        init(context, resource, 0, objectsList);
    }

    /**
     * Constructs a new {@code FilterableArrayAdapter} backed by the given list.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file.
     * @param fieldId  The identifier for a {@link TextView} in the layout {@code resource}, or 0
     *                 if the layout itself is a {@link TextView}.
     * @param objects  The objects to represent in the {@link android.widget.ListView}.
     */
    public FilterableArrayAdapter(Context context,
                                  int resource,
                                  int fieldId, List<T> objects) {
        init(context, resource, fieldId, objects);
    }

    /**
     * Creates a new {@link FilterableArrayAdapter} from a text array resource.
     *
     * @param context           The calling application's context.
     * @param textArrayResource The identifier of the text array resource.
     * @param resource          The resource used to inflate the item view.
     * @return A new instance of the {@link FilterableArrayAdapter} for the text items.
     */
    public static FilterableArrayAdapter<CharSequence> createFromResource(Context context,
                                                                          int textArrayResource,
                                                                          int resource) {
        CharSequence[] strings = context.getResources()
                .getTextArray(textArrayResource);
        return new FilterableArrayAdapter<>(context, resource, strings);
    }

    /**
     * A {@link Filter} that keeps the elements whose lowercase text, or any of its space-separated
     * words, contains the lowercase constraint.
     */
    private class ArrayFilter extends Filter {
        /**
         * Computes the elements that match the given constraint.
         *
         * @param constraint The filter text.
         * @return All elements if the constraint is empty, otherwise the matching ones.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // On first filtering, the displayed list is copied into originalValues. From then on,
            // that copy is the full list and objects holds only the last filter result.
            if (originalValues == null) {
                synchronized (lock) {
                    originalValues = new ArrayList<T>(objects);
                }
            }

            // A copy is returned, not originalValues itself, so the displayed list never shares
            // the full list's instance.
            if (constraint == null || constraint.length() == 0) {
                // Reset to entire array.

                final List<T> originalObjects;

                // performFiltering runs on a worker thread while the mutators run on the caller's
                // thread. The list is copied under the lock and the copy is scanned without it.
                synchronized (lock) {
                    originalObjects = new ArrayList<T>(originalValues);
                }

                results.values = originalObjects;
                results.count = originalObjects.size();
            } else {
                // toLowerCase uses the default locale. For example, "TV" matches "Smart tv box".
                final String FILTER_STRING = constraint.toString().toLowerCase();
                final List<T> ITEMS;
                synchronized (lock) {
                    ITEMS = new ArrayList<T>(originalValues);
                }
                final int LIMIT = ITEMS.size();

                // Items matching the constraint.
                final List<T> FILTERED_ITEMS = new ArrayList<>();
                T value;
                String lowerValueName;

                for (int i = 0; i < LIMIT; i++) {
                    value = ITEMS.get(i);
                    // toString is used even for CharSequence items, while createViewFromResource
                    // shows them directly.
                    lowerValueName = value.toString().toLowerCase();

                    // First comparison against entire value.
                    if (lowerValueName.contains(FILTER_STRING)) {
                        FILTERED_ITEMS.add(value);
                    } else {
                        // Second comparison against individual words.
                        final String[] words = lowerValueName.split(" ");
                        final int WORD_COUNT = words.length;

                        for (int k = 0; k < WORD_COUNT; k++) {
                            if (words[k].contains(FILTER_STRING)) {
                                FILTERED_ITEMS.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = FILTERED_ITEMS;
                results.count = FILTERED_ITEMS.size();
            }

            return results;
        }

        /**
         * Replaces the displayed elements with the filter results and notifies observers.
         *
         * @param constraint The filter text.
         * @param results    The results of {@link #performFiltering(CharSequence)}.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // objects becomes the result list. Later add, insert, remove, clear and sort change
            // originalValues only, so they appear only after the next filtering. A result of 0
            // items invalidates the data set instead of notifying a change.
            objects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Assigns the fields their initial values; called by every constructor.
     *
     * @param context  The current context.
     * @param resource The resource ID. This is used for the individual items' display as well as
     *                 the dropdown items.
     * @param fieldId  The identifier for a TextView resource in the layout {@code resource}.
     * @param objects  The objects to represent in the {@link android.widget.ListView}.
     */
    private void init(Context context,
                      int resource,
                      int fieldId,
                      List<T> objects) {
        this.context = context;
        // Used with attachToRoot false, so the parent's layout params apply but the view is not
        // attached.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResourceId = resource;
        itemResourceId = resource;
        this.objects = objects;
        this.fieldId = fieldId;
    }

    /**
     * Adds the specified object to the end of the adaptee instance.
     *
     * @param object The object to add at the end of the adaptee.
     */
    public void add(T object) {
        // Once a filter has run, the addition goes to the full list and notifyDataSetChanged
        // redraws the old result until filtering runs again.
        synchronized (lock) {
            if (originalValues != null) {
                originalValues.add(object);
            } else {
                objects.add(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified collection to the end of the adaptee instance.
     *
     * @param collection The original data.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (originalValues != null) {
                originalValues.addAll(collection);
            } else {
                objects.addAll(collection);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the number of objects this adapter is representing.
     *
     * @return The adapter's count of objects in its potential data set.
     */
    @Override
    public int getCount() {
        // Counts the displayed (possibly filtered) list, not the full one.
        return objects.size();
    }

    /**
     * Gets a dropdown view displaying the data at the given position.
     *
     * @param position    The position of the item within the adapter's data set.
     * @param convertView The view to reuse, or {@code null}.
     * @param parent      The parent that this view will be eventually attached to.
     * @return The view populated with data from the positioned item.
     * @see #getView(int, View, ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResourceId);
    }

    /**
     * Returns the filter of this adapter, creating it on first use.
     *
     * @return an {@code FilterableArrayAdapter$ArrayFilter}.
     */
    @Override
    public Filter getFilter() {
        // A single filter instance is reused, so filtering requests go through one Filter.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * Gets the data located at a position in the adaptee.
     *
     * @param position The position of the item in the adaptee.
     * @return The object at the specified position.
     */
    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * Returns the position as the item id.
     * @param position The position of the item.
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever filtering, inserting or removing changes the
        // displayed list.
        return position;
    }

    /**
     * Gets an item view displaying the data at the given position.
     *
     * @see #getDropDownView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, itemResourceId);
    }

    /**
     * Adds the specified items to the end of the adaptee instance.
     * @param items The items to add.
     */
    public void addItems(T... items) {
        synchronized (lock) {
            if (originalValues != null) {
                Collections.addAll(originalValues, items);
            } else {
                Collections.addAll(objects, items);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all elements from the adaptee instance.
     */
    public void clear() {
        synchronized (lock) {
            if (originalValues != null) {
                originalValues.clear();
            } else {
                objects.clear();
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the context associated with this array adapter.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Inflates the given layout if {@code convertView} is null and sets the text of its
     * {@link TextView} to the item at {@code position}.
     *
     * @param position     the position of the item within the adapter's data set.
     * @param convertView  The view to reuse, or {@code null}.
     * @param parent       The parent that this view will eventually be attached to.
     * @param viewResource The View's layout identifier.
     * @return The populated view.
     */
    private View createViewFromResource(int position,
                                        View convertView,
                                        ViewGroup parent,
                                        int viewResource) {
        TextView result;

        if (convertView == null) {
            convertView = inflater.inflate(viewResource, parent, false);
        }

        try {
            // With fieldId 0 the root view itself must be a TextView. Otherwise fieldId must name
            // a TextView present in the layout.
            if (fieldId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView.
                result = (TextView) convertView;
            } else {
                // Otherwise, find the TextView field within the layout.
                result = convertView.findViewById(fieldId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter",
                    "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a " +
                    "TextView", e);
        }

        // Items must not be null, since non-CharSequence items are shown via toString.
        T item = getItem(position);
        if (item instanceof CharSequence) {
            result.setText((CharSequence) item);
        } else {
            result.setText(item.toString());
        }

        return convertView;
    }

    /**
     * Returns the position of the given object in the displayed elements.
     *
     * @param item The object to search for.
     * @return The position of the specified object in the adapter's data set or -1 if not found.
     */
    public int getPosition(T item) {
        // The search covers the displayed list only, so an item hidden by the filter gives -1.
        return objects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     *
     * Also re-enables automatic notification on change.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify, including the ones add or sort make, sets the flag back to true.
        // setNotifyOnChange(false) therefore holds only until the next notify.
        notifyOnChange = true;
    }

    /**
     * Inserts the specified object at the specified index in the adaptee instance.
     *
     * @param object The object to insert into the adaptee.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
            if (originalValues != null) {
                originalValues.add(index, object);
            } else {
                objects.add(index, object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the specified object from the adaptee instance.
     *
     * @param object The generic object to remove from the data set.
     */
    public void remove(T object) {
        synchronized (lock) {
            if (originalValues != null) {
                originalValues.remove(object);
            } else {
                objects.remove(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the layout resource to create the drop down views.
     *
     * @param resource The layout resource defining the drop down views.
     * @see #getDropDownView(int, View, ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownResourceId = resource;
    }

    /**
     * Controls whether methods that change the list ({@link #add}, {@link #insert}, {@link
     * #remove}, {@link #clear}) automatically call {@code notifyDataSetChanged}. If set to false,
     * {@link #notifyDataSetChanged()} must be called explicitly, which sets the flag back to true.
     *
     * @param notifyOnChange if {@code true}, modifications to the list notify observers
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Sort the list in an order based on the comparator.
     *
     * @param comparator The comparator used to sort the list.
     */
    public void sort(Comparator<? super T> comparator) {
        // After filtering this sorts the full list. The displayed order changes only when
        // filtering runs again.
        synchronized (lock) {
            if (originalValues != null) {
                Collections.sort(originalValues, comparator);
            } else {
                Collections.sort(objects, comparator);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }
}
