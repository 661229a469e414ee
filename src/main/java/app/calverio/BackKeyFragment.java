/*
 * Base fragment that binds to its host activity as a BackKeyInterface in onCreate and, each time
 * it starts, reports itself and its fragmenttype to that host; subclasses supply onBackPressed.
 */
package app.calverio;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BackKeyFragment extends Fragment{
    protected BackKeyInterface mBackKeyInterface;
    public String fragmenttype;

    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when the host lacks the interface, so onStart can use mBackKeyInterface
        // without a null check.
        if (getActivity() instanceof BackKeyInterface) {
            mBackKeyInterface = (BackKeyInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting Activity must implement BackKeyInterface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackKeyInterface.setSelectedFragment(this,fragmenttype);
    }
}
