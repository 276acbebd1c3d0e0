// Stand-in for HolographicDisplays 2's TextLine: only the members this project calls.
package com.gmail.filoghost.holographicdisplays.api.line;

import com.gmail.filoghost.holographicdisplays.api.handler.TouchHandler;

public class TextLine {

    private final String text;
    private TouchHandler touchHandler;

    public TextLine(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTouchHandler(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    /** What runs when a player touches (clicks) this line; null when nothing does. */
    public TouchHandler getTouchHandler() {
        return touchHandler;
    }
}
