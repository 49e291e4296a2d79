/*
 * A dialog of reader settings: background theme, text size and auto repeat. Each control reads its
 * current value from DownloadManager when the view is built and writes changes back there at once.
 * Theme and text size changes are also reported to the optional listener set through setListener.
 * Theme buttons and theme names are matched by list index.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Action;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

import vn.dalrarix.VOALearningEnglish.DownloadManager;
import vn.dalrarix.VOALearningEnglish.R;

public class ReaderSettingsDialog extends AppCompatDialogFragment {

    /**
     * Stored theme values, in the same order as mBackgroundButtons, so index i names the theme of
     * button i.
     */
    public static final String[] themeNames = new String[]{"white", "black", "sepia"};

    @BindView(R.id.text_size_value_text)
    TextView mTextSizeText;

    @BindView(R.id.auto_repeat_switch)
    SwitchCompat mAutoRepeatSwitch;

    @BindViews({R.id.white_background_button, R.id.black_background_button, R.id.sepia_background_button})
    List<Button> mBackgroundButtons;

    /**
     * Index 0 is the minus button and index 1 the plus button; updateTextSizeUi and
     * onTextSizeChange rely on that order.
     */
    @BindViews({R.id.text_size_minus_button, R.id.text_size_plus_button})
    List<IconicsTextView> mTextSizeButtons;

    private ReaderSettingsListener listener;

    // The style applies to the dialog made after onCreate, so it is set here
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog already exists by the time onCreateView runs, so its window is dimmed lightly
        // here before the content is inflated.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.dimAmount = 0.25f;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.reader_settings_dialog, container);
        ButterKnife.bind(this, view);

        String selectedTheme = DownloadManager.getReaderTheme(getContext());

        // Selects the button whose theme matches the stored one; if none matches, no button is
        // selected.
        for(int i=0; i<themeNames.length; i++) {
            if(selectedTheme.equals(themeNames[i])) {
                mBackgroundButtons.get(i).setSelected(true);
                break;
            }
        }

        updateTextSizeUi(DownloadManager.getTextSize(getContext()));
        mAutoRepeatSwitch.setChecked(DownloadManager.isAutoRepeat(getContext()));
        return view;
    }

    public void setListener(ReaderSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Disables and greys out both buttons, then re-enables minus above 80% and plus below 200%.
     * With steps of 10, a size of 80 leaves only plus enabled, 200 leaves only minus, and 90 to
     * 190 enables both. This keeps taps within 80 to 200 when the stored size starts in that
     * range.
     */
    private void updateTextSizeUi(int textSize) {
        ViewCollections.run(mTextSizeButtons, new Action<IconicsTextView>() {
            @Override
            public void apply(@NonNull IconicsTextView view, int index) {
                view.setEnabled(false);
                view.setTextColor(0x44000000);
            }
        });
        mTextSizeText.setText(textSize + "%");
        if(textSize > 80) {
            mTextSizeButtons.get(0).setEnabled(true);
            mTextSizeButtons.get(0).setTextColor(0xFFFF1744);
        }
        if(textSize < 200) {
            mTextSizeButtons.get(1).setEnabled(true);
            mTextSizeButtons.get(1).setTextColor(0xFFFF1744);
        }
    }

    @OnClick({R.id.white_background_button, R.id.black_background_button, R.id.sepia_background_button})
    void onBackgroundSelected(Button button) {
        // Clears every button, then selects the clicked one, so exactly one theme shows as
        // selected.
        ViewCollections.run(mBackgroundButtons, new Action<Button>() {
            @Override
            public void apply(@NonNull Button button, int index) {
                button.setSelected(false);
            }
        });
        button.setSelected(true);
        // Finds the clicked button's index by identity to pick its theme name, which is then saved
        // and passed to the listener.
        for(int i=0; i<mBackgroundButtons.size(); i++) {
            if(button == mBackgroundButtons.get(i)) {
                String themeName = themeNames[i];
                DownloadManager.setReaderTheme(getContext(), themeName);
                if(listener != null) {
                    listener.onThemeChanged(themeName);
                }
                break;
            }
        }
    }

    @OnClick({R.id.text_size_minus_button, R.id.text_size_plus_button})
    void onTextSizeChange(IconicsTextView button) {
        // Starts from the stored size rather than the displayed text, so each tap moves it 10
        // points from the saved value; for example, 100 becomes 90 on minus.
        int textSize = DownloadManager.getTextSize(getContext());

        if(button == mTextSizeButtons.get(0)) {
            textSize -=10;
        } else if(button == mTextSizeButtons.get(1)) {
            textSize +=10;
        }

        updateTextSizeUi(textSize);

        DownloadManager.setTextSize(getContext(), textSize);

        if(listener != null) {
            listener.onTextSizeChanged(textSize);
        }
    }

    @OnCheckedChanged(R.id.auto_repeat_switch)
    void onAutoRepeatChanged(SwitchCompat switchView) {
        // Saved immediately; the listener is not told about this setting.
        DownloadManager.setAutoRepeat(getContext(), switchView.isChecked());
    }

    /**
     * Callbacks for the host reader to apply a new theme name from themeNames or a new text size
     * in percent.
     */
    public interface ReaderSettingsListener {
        void onThemeChanged(String themeName);
        void onTextSizeChanged(int textSizePercent);
    }
}
