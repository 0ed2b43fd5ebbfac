/*
 * Stand-in for org.polaric.md_colorfragment's ColorChooserFragment (a colour chooser library that is not served).
 * Shows a dialog of a few colours; a tap on one reports it to the host activity (onColorSelection) as a preview,
 * OK reports the fragment's tag to onFragmentDone, Cancel reports "cancel".
 */
package org.polaric.md_colorfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ColorChooserFragment extends DialogFragment {

    public interface ColorFragmentCallback {
        void onColorSelection(int color);

        void onFragmentDone(String result);
    }

    public static final int[] COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFF546E7A, 0xFF212121
    };

    public int selected = COLORS[0];

    public ColorChooserFragment preselect(int color) {
        selected = color;
        return this;
    }

    public int getSelected() {
        return selected;
    }

    private ColorFragmentCallback callback() {
        return (ColorFragmentCallback) requireActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(4);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(8, 8, 8, 8);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(v -> {
                selected = (Integer) v.getTag();
                callback().onColorSelection(selected);
            });
            grid.addView(swatch);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(grid)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback().onFragmentDone(String.valueOf(getTag())))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback().onFragmentDone("cancel"))
                .create();
    }

}
