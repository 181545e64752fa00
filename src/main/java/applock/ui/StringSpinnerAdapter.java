/*
 * Backs a Spinner with a fixed String array and sets the font on each row. The closed spinner
 * shows the item_security_question_row_spn_dropdown layout. The open list uses
 * item_security_question_row_spn. Each view sets its text straight from the array.
 */
package applock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] questions;

    public StringSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.questions = objects;
        this.context = context;
    }

    @Override
    public String getItem(int i) {
        // This reads the array directly, so an index outside it throws
        // ArrayIndexOutOfBoundsException.
        return questions[i];
    }

    @Override
    public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
        // A recycled view is reused as it is, so it must come from the same layout, or
        // findViewById returns null and setText fails.
        if(cnvtView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cnvtView = inflater.inflate(R.layout.item_security_question_row_spn, prnt, false);
        }
        TextView spnTextItem = cnvtView.findViewById(R.id.row_spn_tv);
        FontManager.applyProductSansRegular(context, spnTextItem);
        spnTextItem.setText(questions[position]);
        return cnvtView;
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        // The font is applied on every call, including on recycled views, before the text is set.
        if(cnvtView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cnvtView = inflater.inflate(R.layout.item_security_question_row_spn_dropdown, prnt, false);
        }

        TextView spnTxtItemDropdown = cnvtView.findViewById(R.id.row_spn_tv_dropdown);
        FontManager.applyProductSansRegular(context, spnTxtItemDropdown);
        spnTxtItemDropdown.setText(questions[position]);

        return cnvtView;
    }
}
