/*
 * A Runnable that carries a typed result and a flag saying whether another page follows. run() is
 * empty, so subclasses supply the handling.
 */
package evsaria.foundations.data.remote;

public class DataSuccessCallback<T> implements Runnable {

    private T returnValue;
    private boolean isNextPage = false;

    public DataSuccessCallback() {

    }

    public void setValue(T value) {
        returnValue = value;
    }

    public T getValue() {
        return returnValue;
    }

    public void setNextPage(boolean nextPage) {
        isNextPage = nextPage;
    }

    public boolean isNextPage() {
        return isNextPage;
    }

    @Override
    public void run() {

    }

}
