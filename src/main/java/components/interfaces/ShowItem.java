/*
 * Contract for views that render an item alongside a related reference object.
 */
package components.interfaces;

public interface ShowItem<O,P> {

    void show(O object, P ref);

}
