package cytabex.a4deucesgaming.com.troubledwaters.activities;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import cytabex.a4deucesgaming.com.troubledwaters.R;

/**
 * Shows the fragment that createFragment makes in the fragment_container of the layout that
 * getLayoutResId names. A re-created activity keeps the fragment it already has.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }
}
