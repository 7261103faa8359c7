package unnamed

import androidx.recyclerview.widget.RecyclerView
import droidninja.filepicker.models.BaseFile

/**
 * Base adapter for RecyclerViews that support selection.
 * Encapsulates the core logic of tracking selected elements.
 */
abstract class SelectableFileAdapter<VH : RecyclerView.ViewHolder, T : BaseFile>(
    private var items: List<T>,
    selectedPaths: List<String>
) : RecyclerView.Adapter<VH>() {

    /**
     * Selection holds item objects, so contains and remove depend on T's equality.
     */
    private val selectedItems: MutableList<T> = ArrayList()

    init {
        // Runs after items is set by the constructor, so the initial paths can be matched.
        selectByPaths(selectedPaths)
    }

    /**
     * Selects items from the given list that match the provided paths.
     * @param filterPaths The list of paths to select. If null, nothing is selected.
     */
    fun selectByPaths(filterPaths: List<String>?) {
        if (filterPaths == null) return
        // A path listed twice adds the same item twice, and getSelectedCount then counts it twice.
        for (i in items.indices) {
            for (j in filterPaths.indices) {
                if (items[i].a() == filterPaths[j]) {
                    selectedItems.add(items[i])
                }
            }
        }
    }

    /**
     * Clears all selected items.
     */
    open fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Gets the current list of items.
     * @return The list of items.
     */
    fun getItems(): List<T> {
        return items
    }

    /**
     * Gets the number of selected items.
     * @return The count of selected items.
     */
    open fun getSelectedCount(): Int {
        return selectedItems.size
    }

    /**
     * Gets the paths of all selected items.
     * @return A list of paths for selected items. Maybe empty, never returns null.
     */
    fun getSelectedPaths(): ArrayList<String> {
        val selectedPaths = ArrayList<String>()
        for (photo in selectedItems) {
            selectedPaths.add(photo.a())
        }
        return selectedPaths
    }

    /**
     * Checks if a specific item is selected.
     * @param item The item to check.
     * @return True if the item is selected, false otherwise.
     */
    open fun isSelected(item: T): Boolean {
        return selectedItems.contains(item)
    }

    /**
     * Selects all items in the adapter.
     */
    fun selectAll() {
        selectedItems.clear()
        // Clearing first keeps already selected items from being added a second time.
        selectedItems.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Sets a new list of items for the adapter.
     * @param items The new list of items.
     */
    fun setItems(items: List<T>) {
        // The selection and the view are not updated here; old selected objects remain until
        // cleared.
        this.items = items
    }

    /**
     * Toggles the selection state of a given item.
     * @param item The item to toggle.
     */
    open fun toggleSelection(item: T) {
        // No notify here; the caller refreshes the affected row.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }
    }
}
