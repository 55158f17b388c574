// Stand-in for the irozon AlertView library (not served here): only the types this app uses.
package com.irozon.alertview.objects;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.interfaces.AlertActionListener;

/** One button of an alert: its title, its style and what a tap on it does. */
public class AlertAction {

    private final String title;
    private final AlertActionStyle style;
    private final AlertActionListener action;

    public AlertAction(String title, AlertActionStyle style, AlertActionListener action) {
        this.title = title;
        this.style = style;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public AlertActionStyle getStyle() {
        return style;
    }

    public AlertActionListener getAction() {
        return action;
    }
}
