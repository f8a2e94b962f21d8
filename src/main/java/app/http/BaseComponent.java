package app.http;

/**
 * Abstract base with no state; both constructors leave an instance in the same state.
 */
public abstract class BaseComponent {
    public BaseComponent() {
    }

    public BaseComponent(int i) {
        this();
    }
}
