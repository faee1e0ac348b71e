/*
 * Makes postValue and setValue public, passing each value unchanged to the versioned base.
 */
package app.livedata.bridge;

public class BridgeLiveData extends BridgeLiveDataBase {


    @Override
    public void postValue(Object value) {
        super.postValue(value);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }
}
