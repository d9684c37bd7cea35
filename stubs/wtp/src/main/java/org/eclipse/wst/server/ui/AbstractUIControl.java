// Stand-in of the WTP type AbstractUIControl, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Lets a plug-in change the controls of a page it does not own: it puts the changes in
 * {@link #controlMap} by control name and fires; the page applies them.
 */
public abstract class AbstractUIControl {
	public enum UI_LOCATION {
		OVERVIEW, OTHER
	}

	/** The page that applies the changes. */
	public interface IUIControlListener {
		void handleUIControlMapChanged(Map<String, UIControlEntry> controlMap);
	}

	/** A control's new state: enabled or not, and its text (null keeps it). */
	public class UIControlEntry {
		private final boolean enabled;
		private final String text;

		public UIControlEntry(boolean enabled, String text) {
			this.enabled = enabled;
			this.text = text;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String getNewTextValue() {
			return text;
		}
	}

	protected Map<String, UIControlEntry> controlMap = new HashMap<String, UIControlEntry>();
	private IUIControlListener listener;

	public void setUIControlListener(IUIControlListener listener) {
		this.listener = listener;
	}

	protected void fireUIControlChangedEvent() {
		if (listener != null)
			listener.handleUIControlMapChanged(controlMap);
	}

	public abstract void createControl(UI_LOCATION location, Composite parent);

	public abstract void handlePropertyChanged(PropertyChangeEvent event);
}
