/*
 * Supplies Toast factories that change with projection state. With projection off they return a
 * plain Toast. In UI mode 2 or 3 they return a WLToast backed by an AlertDialog. In any other mode
 * they return a Toast built on the context from WLDialog.initDialogContext(context, false). For a
 * dialog-backed instance, show displays the dialog through WLDialog, on the given presentation if
 * there is one, and posts a timed dismiss. Positioning and text methods only log a warning, and
 * the getters return 0 or null.
 */
package com.solrelio.weblink.sdk.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.sdk.WEBLINK;
import com.solrelio.weblink.sdk.WLPresentation;

/**
* Toast replacement for Presentation API. 
*/
public class WLToast extends Toast 
{
	private static final String TAG = "WLToast"; 
	/**
	 * When non-null, every override works on this dialog instead of the real Toast.
	 */
	private Dialog m_fakeToast;
	private int m_duration;
	/**
	 * Shared by all instances to post the delayed dismiss of each dialog.
	 */
	private static final Handler m_handler = new Handler(); 
	
	private WLPresentation m_presentation;
	
	/**
	* WLToast class constructor.
	*/
	public WLToast(Context context) 
	{
		super(context);
	}
	
	/**
	* Creates the WLToast.
	*/
	public static Toast makeText(WLPresentation presentation, Context context, int resId, int duration)
    {
        return makeText(presentation, context, context.getResources().getText(resId), duration); 
    }
    
	/**
	* Creates the WLToast.
	*/
    public static Toast makeText(Context context, int resId, int duration)
	{
		return makeText(context, context.getResources().getText(resId), duration); 
	}

    /**
	* Creates the WLToast.
	*/
	public static Toast makeText(WLPresentation presentation, Context context, CharSequence text, int duration) 
	{
		boolean isProjectionActive = WEBLINK.getInstance().isProjectionActive();
		int uiMode = WEBLINK.getInstance().getUiMode();
		
		if (!isProjectionActive)
		{
			return Toast.makeText(context, text, duration);
		}
		else if (uiMode == 2 || uiMode == 3)
	    {
			// The dialog is built on the context returned by WLDialog.initDialogContext(context,
			// true) and holds the text as its message.
			AlertDialog.Builder builder = new AlertDialog.Builder(WLDialog.initDialogContext(context, true));
			
			builder.setMessage(text);
			// create the alert dialog
			WLToast toast = new WLToast(context);
			
			// If a presentation is stored, show displays the dialog on it; a null value falls back
			// to WLDialog.showDialog(dialog).
			toast.m_presentation = presentation;
			toast.m_fakeToast = builder.create();
			toast.m_duration = duration;
			
			return toast;
	    }
		else
		{
			// In any other projection mode the presentation is dropped, and the overload without
			// it decides what to return.
			return makeText(context, text, duration); 
		}
	}
	
	/**
	* Creates the WLToast.
	*/
	public static Toast makeText(Context context, CharSequence text, int duration) 
	{
		boolean isProjectionActive = WEBLINK.getInstance().isProjectionActive();
		int uiMode = WEBLINK.getInstance().getUiMode();
		
		if (!isProjectionActive)
		{
			return Toast.makeText(context, text, duration);
		}
		else if (uiMode == 2 || uiMode == 3)
	    {
			AlertDialog.Builder builder = new AlertDialog.Builder(WLDialog.initDialogContext(context, true));
			
			builder.setMessage(text);
			// create the alert dialog
			WLToast toast = new WLToast(context);
			
			toast.m_presentation = null;
			toast.m_fakeToast = builder.create();
			toast.m_duration = duration;
			
			return toast;
	    }
		else
		{
			// A real Toast is still returned here, but it is built on a context prepared by
			// WLDialog with false.
			Context popupContext = WLDialog.initDialogContext(context, false);
			Toast toast = Toast.makeText(popupContext, text, duration);
			
			return toast; 
		}
	}

	/**
	* Cancels showing the Toast.
	*/
	@Override
	public void cancel() 
	{
		// Cancelling the dialog does not remove the dismiss that show has already posted.
		if (m_fakeToast != null)
			m_fakeToast.cancel();
		else 
			super.cancel();
	}

	@Override
	public int getDuration() 
	{
		// The stored duration is what show uses to pick the delay.
		return m_fakeToast != null ? m_duration : super.getDuration();
	}

	@Override
	public int getGravity() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getGravity: unsupported functionality!");
			return 0;
		}
		else 
			return super.getGravity();
	}

	@Override
	public float getHorizontalMargin() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getHorizontalMargin: unsupported functionality!");
			return 0;
		}
		else 
			return super.getHorizontalMargin();
	}

	@Override
	public float getVerticalMargin() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getVerticalMargin: unsupported functionality!");
			return 0;
		}
		else 
			return super.getVerticalMargin();
	}

	@Override
	public View getView() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getView: unsupported functionality!");
			return null;
		}
		else 
			return super.getView();
	}

	@Override
	public int getXOffset() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getXOffset: unsupported functionality!");
			return 0;
		}
		else 
			return super.getXOffset();
	}

	@Override
	public int getYOffset() 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "getYOffset: unsupported functionality!");
			return 0;
		}
		else 
			return super.getYOffset();
	}
	
	@Override
	public void setDuration(int duration)
	{
		// Kept in both places, so the value is right whether or not a dialog backs the toast.
		m_duration = duration;
		super.setDuration(duration);
	}

	@Override
	public void setGravity(int gravity, int xOffset, int yOffset) 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "setGravity: unsupported functionality!");
		}
		else 
			super.setGravity(gravity, xOffset, yOffset);
	}
	
	@Override
	public void setMargin(float horizontalMargin, float verticalMargin) 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "setMargin: unsupported functionality!");
		}
		else 
			super.setMargin(horizontalMargin, verticalMargin);
	}

	@Override
	public void setText(int resId)
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "setText: unsupported functionality!");
		}
		else 
			super.setText(resId);
	}

	@Override
	public void setView(View view) 
	{
		// For a dialog-backed toast the view replaces the dialog's content, message included.
		if (m_fakeToast != null)
			m_fakeToast.setContentView(view);
		else 
			super.setView(view); 
	}
	
	@Override
	public void show() 
	{
		if (m_fakeToast != null)
		{
			// The delay is 6000 ms for LENGTH_LONG and 3000 ms for any other value, LENGTH_SHORT
			// included.
			int delay = m_duration == Toast.LENGTH_LONG ? 6000 : 3000;
			if (m_presentation != null)
			{
				WLDialog.showDialog(m_presentation, m_fakeToast);
				
				m_handler.postDelayed(new Runnable() 
				{
					@Override
					public void run()
					{
						m_fakeToast.dismiss();
					}
				}, delay);
			}
			else
			{
				WLDialog.showDialog(m_fakeToast);
				
				m_handler.postDelayed(new Runnable() 
				{
					@Override
					public void run()
					{
						m_fakeToast.dismiss();
					}
				}, delay);
			}
		}
		else 
			super.show();
	}

	@Override
	public void setText(CharSequence s) 
	{
		if (m_fakeToast != null)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "setText: unsupported functionality!");
		}
		else 
			super.setText(s);
	}
}
