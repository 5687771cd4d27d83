package expandable;

/**
 * Told about taps on an AllAngleExpandableButton: an item other than the main one, and the menu
 * opening or closing.
 */
public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
