package vn.dalrarix.VOALearningEnglish.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import vn.dalrarix.sdk.ui.activities.INNLFragmentActivity;

/**
 * The older fragment host: the same screen as INNLFragmentActivity (toolbar, fragment container,
 * Up), with its toolbar bound as mToolbar (FragmentActivity_ViewBinding).
 */
public class FragmentActivity extends INNLFragmentActivity {
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
