/*
 * Supplies the master-detail layout and a new MainGameFragment through the two hooks overridden
 * from SingleFragmentActivity. onCreate adds nothing beyond the base class.
 */
package cytabex.a4deucesgaming.com.troubledwaters.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cytabex.a4deucesgaming.com.troubledwaters.R;
import cytabex.a4deucesgaming.com.troubledwaters.fragments.MainGameFragment;

public class MainGameActivity extends SingleFragmentActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_masterdetail;
    }

    @Override
    protected Fragment createFragment() {
        // A fresh fragment is returned on each call.
        return new MainGameFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
