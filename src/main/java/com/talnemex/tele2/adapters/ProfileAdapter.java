package com.talnemex.tele2.adapters;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ProfilePreference;

import java.util.List;

/**
 * Profile settings rows. A row shows an arrow image or a switch, by its control type. A click on
 * a switch row flips the switch first; the row view then carries the switch as its
 * R.id.toggle_switch_key tag and goes to the row's own click listener.
 */
public class ProfileAdapter extends BaseListAdapter<ProfilePreference> {

    public ProfileAdapter(List<ProfilePreference> preferences) {
        super(preferences);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_profile_preference, parent, false);
        final PreferenceViewHolder holder = new PreferenceViewHolder(view);
        view.setTag(R.id.toggle_switch_key, holder.toggle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position < 0 || position >= getItemCount()) {
                    return;
                }
                final ProfilePreference preference = getItem(position);
                if (preference.getControlType() == ProfilePreference.CONTROL_TYPE_SWITCH) {
                    holder.toggle.setChecked(!holder.toggle.isChecked());
                    preference.setChecked(holder.toggle.isChecked());
                }
                if (preference.getOnClickListener() != null) {
                    preference.getOnClickListener().onClick(v);
                }
            }
        });
        return holder;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, ProfilePreference preference) {
        final PreferenceViewHolder vh = (PreferenceViewHolder) holder;
        vh.title.setText(preference.getTitle());
        final String description = preference.getDescription();
        vh.description.setText(description);
        vh.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        final boolean isSwitch = preference.getControlType() == ProfilePreference.CONTROL_TYPE_SWITCH;
        vh.toggle.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        vh.toggle.setChecked(isSwitch && preference.isChecked());
        vh.image.setVisibility(isSwitch ? View.GONE : View.VISIBLE);
    }

    private static class PreferenceViewHolder extends BaseViewHolder {
        private final TextView title;
        private final TextView description;
        private final ImageView image;
        private final SwitchCompat toggle;

        PreferenceViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_preference_title);
            description = (TextView) view.findViewById(R.id.tv_preference_description);
            image = (ImageView) view.findViewById(R.id.img_preference_control);
            toggle = (SwitchCompat) view.findViewById(R.id.toggle_switch_key);
        }
    }
}
