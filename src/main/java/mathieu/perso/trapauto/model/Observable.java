/*
 * Contract for a source that hands each value given to notifyValueChanged to its subscribed
 * observers.
 */
package mathieu.perso.trapauto.model;

public interface Observable<T> {

	public abstract void subscribe(Observer<T> observer);
	public abstract void unSubscribe(Observer<T> observer);
	public abstract void notifyValueChanged(T value);
}
