/*
 * Receives through update each value that an Observable it subscribed to announces.
 */
package mathieu.perso.trapauto.model;

public interface Observer<T> {

	public abstract void update(T value);
}
