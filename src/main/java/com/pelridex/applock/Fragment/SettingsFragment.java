package com.pelridex.applock.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelridex.applock.Activity.ChangePasswordActivity;
import com.pelridex.applock.Activity.SecurityQuestionActivity;
import com.pelridex.applock.R;

/**
 * Tab with entries to change the PIN, the pattern and the security question. The screens are
 * started through the activity, because MenuActivity hands back to this fragment only its own
 * request codes 11, 12 and 13 (a fragment's own request would carry its index in the code).
 */
public class SettingsFragment extends Fragment {

    View rootView;
    RelativeLayout changePinLayout, changePatternLayout, changeQuestionLayout;

    /**
     * Opens ChangePasswordActivity in the given mode ("PIN" or "PATTERN"). IsLogin makes it
     * return RESULT_OK once the new one is saved instead of restarting the app.
     */
    private void changePassword(String from, int requestCode) {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        intent.putExtra("From", from);
        intent.putExtra("IsLogin", "true");
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        changePinLayout = (RelativeLayout) rootView.findViewById(R.id.layout_change_pin);
        changePatternLayout = (RelativeLayout) rootView.findViewById(R.id.layout_change_pattern);
        changeQuestionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_change_question);

        changePinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword("PIN", 11);
            }
        });

        changePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword("PATTERN", 12);
            }
        });

        changeQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With ChangeQuestion the screen saves and closes instead of opening the menu.
                Intent intent = new Intent(getActivity(), SecurityQuestionActivity.class);
                intent.putExtra("ChangeQuestion", "ChangeQuestion");
                getActivity().startActivityForResult(intent, 13);
            }
        });
        return rootView;
    }

    /**
     * Called by MenuActivity for request codes 11 (PIN), 12 (pattern) and 13 (security question).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || getActivity() == null)
            return;
        if (requestCode == 11) {
            Toast.makeText(getActivity(), "PIN changed", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 12) {
            Toast.makeText(getActivity(), "Pattern changed", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 13) {
            Toast.makeText(getActivity(), "Security question changed", Toast.LENGTH_SHORT).show();
        }
    }
}
