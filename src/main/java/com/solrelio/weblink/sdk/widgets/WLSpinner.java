/*
 * Extends Spinner so that, while projection is active, its dropdown renders on the remote display
 * and, in UI mode 2, is replaced by a modal dialog. Each constructor calls the superclass first
 * and then init, which builds the DialogPopup. performClick, setPrompt and setAdapter send the
 * prompt and the adapter into that popup only in mode 2. In mode 3 the normal dropdown is kept,
 * and getWindowVisibleDisplayFrame reports the mirror-mode size so the dropdown fits the remote
 * screen.
 */
package com.solrelio.weblink.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.solrelio.weblink.sdk.WEBLINK;
import com.solrelio.weblink.sdk.WLMirrorMode;

/**
* Form of Dropdown that is rendered correctly to a Remote Display when projection is active.
*/
public class WLSpinner extends Spinner 
{
	/**
	 * The dialog used in place of the dropdown in UI mode 2; it is null until init runs, after the
	 * superclass constructor has returned.
	 */
	private DialogPopup m_popupWindow;
	
	/**
	* WLSpinner class constructor.
	*/
	public WLSpinner(Context context) 
	{
		super(context);
		
		init(context);
	} 

	/**
	* Initializes the WLSpinner.
	*/
	private void init(Context context)
	{
		m_popupWindow = new DialogPopup(context);
		// A setAdapter call made during the superclass constructor only records m_adapter, because
		// the popup does not exist yet, so the adapter is handed over here.
		if (m_adapter != null)
			m_popupWindow.setAdapter(m_adapter);
	}
	
	@Override
	public void getWindowVisibleDisplayFrame (Rect outRect)
	{
		// The frame the superclass computes is kept unless projection is active in UI mode 3.
		super.getWindowVisibleDisplayFrame(outRect);
		
		boolean isProjectionActive = WEBLINK.getInstance().isProjectionActive();
		int uiMode = WEBLINK.getInstance().getUiMode();
		
		if (isProjectionActive && uiMode == 3)
		{
			boolean isFillParent = false;
			int bottomPadding = 10;
			
			// Only the direct caller of this method is checked.
			StackTraceElement [] trace = Thread.currentThread().getStackTrace();
			boolean isSecondFunction = false;
			// The first frame whose method is named getWindowVisibleDisplayFrame marks this
			// method; the frame right after it is the caller, and the walk stops after checking
			// that frame.
			for (StackTraceElement stackTraceElement : trace) 
			{
				if (!isSecondFunction)
				{
					if (stackTraceElement.getMethodName().compareTo("getWindowVisibleDisplayFrame") == 0)
						isSecondFunction = true;
					continue;
				}

				if(stackTraceElement.getMethodName().compareTo("getMaxAvailableHeight") == 0)
				{
					isFillParent = true;
				}
				break;
			}
			
			// The frame is sized from the mirror-mode dimensions rather than the phone's window.
			int h = WLMirrorMode.getInstance().getHeight();
			int w = WLMirrorMode.getInstance().getWidth();
			
			// Example with w=800, h=480: a getMaxAvailableHeight caller gets (4000, 4010, 4800,
			// 4480); any other caller gets (0, 10, 800, 480). The bottom padding is taken off the
			// height, so the bottom stays at top + h - 10.
			if (isFillParent)
			{
				outRect.left = 4000;
				outRect.top = 4000 + bottomPadding;
			}
			else
			{
				outRect.left = 0;
				outRect.top = bottomPadding;
			}
			outRect.right = outRect.left + w;
			outRect.bottom = outRect.top + h - bottomPadding;
		}
	}
	
	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public WLSpinner(Context context, AttributeSet attrs, int defStyle, int mode)
	{
		super(context, attrs, defStyle, mode);
		
		init(context);
	}
	
	public WLSpinner(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public WLSpinner(Context context, int mode)
	{
		super(context, mode);
		
		init(context);
	}

	public WLSpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		init(context);
	}

	/**
	 * Builds a single-choice AlertDialog from the spinner's adapter and sends the chosen index
	 * back to the spinner.
	 */
	public class DialogPopup implements DialogInterface.OnClickListener
	{
		private final Context m_context;
		private CharSequence m_prompt;
		private DropDownAdapter m_listAdapter;
		private AlertDialog m_popup;
		private AdapterView.OnItemClickListener m_onItemClickListener;
		
		public DialogPopup(Context context)
		{
			m_context = context;
		}
		
		public void dismiss() 
		{
			if (m_popup != null)
			{
				m_popup.dismiss();
				// Clearing the reference makes isShowing return false and lets show build a fresh
				// dialog.
				m_popup = null;
			}
		}
		
		public CharSequence getHintText()
		{
			return m_prompt;
		}
		
		public boolean isShowing()
		{
			return m_popup != null && m_popup.isShowing();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Forwards to Spinner's own dialog click handler so that the normal selection logic
			// runs, then closes this popup.
			WLSpinner.this.onClick(dialog, which);
			dismiss();
		}
		
		public void setAdapter(SpinnerAdapter adapter)
		{
			// Wrapped so that the dialog list draws each row with the adapter's dropdown view.
			m_listAdapter = new DropDownAdapter(adapter);
		}
		
		public void setPromptText(CharSequence hintText) 
		{
			m_prompt = hintText;			
		}

		public void show(int textDirection, int textAlignment)
		{
			// Without an adapter, show does nothing.
			if (m_listAdapter == null)
				return;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			if (m_prompt != null)
				builder.setTitle(m_prompt);
			
			// A new dialog is built on each show, with the spinner's current selection
			// pre-checked.
			m_popup = builder.setSingleChoiceItems(m_listAdapter, getSelectedItemPosition(), this).create();
	        ListView listView = m_popup.getListView();
	        listView.setTextDirection(textDirection);
	        listView.setTextAlignment(textAlignment);
	        WLDialog.showDialog(m_popup);
		}
	}

	/**
	 * The last adapter passed to setAdapter; init reads it.
	 */
	private SpinnerAdapter m_adapter;
	
	@Override
	public boolean performClick() 
	{
		boolean result = true;
		
		int uiMode = WEBLINK.getInstance().getUiMode();
		// In mode 2 the dialog replaces the superclass click handling and the method always
		// returns true; a second click while the dialog is open is ignored.
		if (uiMode == 2)
		{
			if (!m_popupWindow.isShowing())
			{
				m_popupWindow.show(getTextDirection(), getTextAlignment());
			}
		}
		else
		{
			result = super.performClick();
		}
		return result;
	}
	
	@Override
	public void setPrompt(CharSequence prompt) 
	{
		super.setPrompt(prompt);

		int uiMode = WEBLINK.getInstance().getUiMode();
		// The prompt reaches the popup only if mode 2 is active when it is set.
		if (uiMode == 2)
			m_popupWindow.setPromptText(prompt);
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) 
	{
		super.setAdapter(adapter);
		m_adapter = adapter;

		int uiMode = WEBLINK.getInstance().getUiMode();
		// The null check covers calls made from inside the superclass constructor, before init has
		// run.
		if (uiMode == 2 && m_popupWindow != null)
			m_popupWindow.setAdapter(adapter);
	}
	
	/**
	 * Adapts a SpinnerAdapter to the ListAdapter that AlertDialog needs, and treats a null adapter
	 * as an empty list.
	 */
	public static class DropDownAdapter implements ListAdapter, SpinnerAdapter
	{
	    private SpinnerAdapter m_adapter;
	    private ListAdapter mListAdapter;

	    public DropDownAdapter(SpinnerAdapter adapter) 
	    {
	        this.m_adapter = adapter;
	        if (adapter instanceof ListAdapter) 
	        {
	            this.mListAdapter = (ListAdapter) adapter;
	        }
	    }

	    @Override
	    public int getCount() 
	    {
	    	return m_adapter == null ? 0 : m_adapter.getCount();
	    }

	    @Override
	    public Object getItem(int position)
	    {
	    	return m_adapter == null ? null : m_adapter.getItem(position);
	    }

	    @Override
	    public long getItemId(int position)
	    {
	    	return m_adapter == null ? -1 : m_adapter.getItemId(position);
	    }

	    @Override
	    public boolean hasStableIds() 
	    {
	    	return m_adapter != null && m_adapter.hasStableIds();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // Rows always use the dropdown view, so the dialog matches the look of the standard
	        // dropdown.
	        return getDropDownView(position, convertView, parent);
	    }

	    @Override
	    public int getItemViewType(int position) 
	    {
	        // All rows report one view type, which matches getViewTypeCount returning 1.
	        return 0;
	    }

	    @Override
	    public int getViewTypeCount() 
	    {
	        return 1;
	    }

	    @Override
	    public boolean isEmpty() 
	    {
			return getCount() == 0;
	    }

	    @Override
	    public void registerDataSetObserver(DataSetObserver observer) 
	    {
	    	if (m_adapter != null)
	    		m_adapter.registerDataSetObserver(observer);
	    }

	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) 
	    {
	    	if (m_adapter != null)
	    		m_adapter.unregisterDataSetObserver(observer);
	    }

	    @Override
	    public boolean areAllItemsEnabled() 
	    {
	        // A wrapped adapter that is not a ListAdapter has no enabled state, so every row
	        // counts as enabled.
	        ListAdapter adapter = mListAdapter;
	        if (adapter != null) 
	        {
	            return adapter.areAllItemsEnabled();
	        } 
	        else 
	        {
	            return true;
	        }
	    }

	    @Override
	    public boolean isEnabled(int position) 
	    {
	        ListAdapter adapter = mListAdapter;
	        if (adapter != null) 
	        {
	            return adapter.isEnabled(position);
	        } 
	        else 
	        {
	            return true;
	        }
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) 
	    {
	    	return m_adapter == null ? null : m_adapter.getDropDownView(position, convertView, parent);
	    }
	}	
}
