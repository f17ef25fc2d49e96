/*
 * Indicator contract for a ViewFlow: it gets switch events, scroll offsets and its bound flow.
 */
package com.mitano.newseye.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    void onScrolled(int h, int v, int oldh, int oldv);

    void setViewFlow(ViewFlow view);
}
