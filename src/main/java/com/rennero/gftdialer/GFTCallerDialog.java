package com.rennero.gftdialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennero.gftdialer.models.CallStateManager;
import com.rennero.gftdialer.models.GFTContact;
import com.rennero.gftdialer.services.SamRestService;
import com.rennero.salesmgmt.MyDelight;
import com.rennero.salesmgmt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GFTCallerDialog implements View.OnClickListener {

    private Boolean assigned = false;
    private GFTContext gftContext;
    private LayoutInflater layoutInflater;
    private View dialog;
    private String incomingNumber;
    private WindowManager windowManager;

    public GFTCallerDialog(GFTContext gftContext, WindowManager windowManager, String incomingNumber) {
        this.assigned = false;
        this.windowManager = windowManager;
        this.gftContext = gftContext;
        this.incomingNumber = incomingNumber;
        this.layoutInflater = (LayoutInflater) gftContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void render() {
        this.constructDialog(this.incomingNumber);
        this.show();
        new UIUpdateTask().execute(this.incomingNumber);
    }

    public void setErrorMsg(String msg){
        TextView warningMsg = this.dialog.findViewById(R.id.warning);
        warningMsg.setText(msg);
        this.dialog.findViewById(R.id.warningLayout).setVisibility(View.VISIBLE);
        refresh();
    }

    public String getIncomingNumber() {
        return this.incomingNumber;
    }

    public Boolean isAssigned() {
        return this.assigned;
    }

    public void clearAssigned() {
        this.assigned = false;
    }

    private void constructDialog(String incomingNumber) {
        this.dialog = this.layoutInflater.inflate(R.layout.gft_caller_dialog, null);

        this.dialog.findViewById(R.id.close_button).setOnClickListener(this);
        this.dialog.findViewById(R.id.assign).setOnClickListener(this);
        this.dialog.findViewById(R.id.followup).setOnClickListener(this);
        this.dialog.findViewById(R.id.recent_support).setOnClickListener(this);
        this.dialog.findViewById(R.id.recent_chat).setOnClickListener(this);
        this.dialog.setOnClickListener(this);
        ((TextView) this.dialog.findViewById(R.id.contact_name)).setText(incomingNumber);

        this.addSpinner();
        this.setFonts();
    }

    // add items into spinner dynamically
    private void addSpinner() {
        Spinner spinner = this.dialog.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.gftContext.getApplicationContext(),
                R.layout.spinner,
                new ArrayList<String>(getAssignToGroup().keySet()));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.getBackground().setColorFilter(gftContext.getApplicationContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        spinner.setAdapter(adapter);
    }

    private HashMap<String, String> getAssignToGroup() {
        HashMap<String, String> assignToGroupMap = new HashMap<>();
        try {
            String assignToGroup = this.getSharedPreferences().getString("assignToGroup", "");
            JSONArray jsonArray = new JSONArray(assignToGroup);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                assignToGroupMap.put(jsonObject.getString("name"), jsonObject.getString("id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return assignToGroupMap;
    }

    private SharedPreferences getSharedPreferences() {
        return this.gftContext.getApplicationContext().getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);
    }

    private void setFonts() {
        Typeface oswaldFontRegular = Typeface.createFromAsset(this.gftContext.getApplicationContext().getAssets(), "Oswald-Regular.ttf");
        Typeface oswaldFontLight = Typeface.createFromAsset(this.gftContext.getApplicationContext().getAssets(), "Oswald-Light.ttf");

        ((TextView) this.dialog.findViewById(R.id.contact_name)).setTypeface(oswaldFontRegular);
        ((TextView) this.dialog.findViewById(R.id.location)).setTypeface(oswaldFontRegular);

        ((TextView) this.dialog.findViewById(R.id.outs_label)).setTypeface(oswaldFontLight);
        ((TextView) this.dialog.findViewById(R.id.outs_value)).setTypeface(oswaldFontRegular);

        ((TextView) this.dialog.findViewById(R.id.issue_count_label)).setTypeface(oswaldFontLight);
        ((TextView) this.dialog.findViewById(R.id.issue_value)).setTypeface(oswaldFontRegular);

        ((TextView) this.dialog.findViewById(R.id.asa_label)).setTypeface(oswaldFontLight);
        ((TextView) this.dialog.findViewById(R.id.asa_value)).setTypeface(oswaldFontRegular);

        ((TextView) this.dialog.findViewById(R.id.warning)).setTypeface(oswaldFontLight);

        ((TextView) this.dialog.findViewById(R.id.recent_support)).setTypeface(oswaldFontRegular);
        ((TextView) this.dialog.findViewById(R.id.recent_chat)).setTypeface(oswaldFontRegular);
    }

    public View getDialog() {
        return this.dialog;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.assign) {
            assignCall();
        } else if (v.getId() == R.id.close_button) {
            this.close();
        } else if(v.getId() == R.id.followup){
            Intent intent = new Intent(gftContext.getApplicationContext(), MyDelight.class);
            intent.putExtra("CALL_FOLLOWUP", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gftContext.getApplicationContext().startActivity(intent);
            this.close();
        } else {
            setAssign();
        }
    }

    private void assignCall() {
        Object selectedDept = ((Spinner) this.dialog.findViewById(R.id.spinner)).getSelectedItem();
        if (selectedDept == null) {
            return;
        }
        String selectedDeptName = selectedDept.toString();
        CallStateManager.assignCalls(gftContext, this.incomingNumber, getAssignToGroup().get(selectedDeptName));
        Util.disconnectCall();
        this.assigned = true;
        this.close();
    }

    private void close() {
        this.windowManager.delete(this);
    }

    private void show() {
        this.windowManager.addView(this);
    }

    private void refresh() {
        this.windowManager.refresh(this);
    }

    private void setAssign() {
        int followupVisibility = this.dialog.findViewById(R.id.followup).getVisibility();
        if (followupVisibility == View.VISIBLE) {
            return;
        }

        this.dialog.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        this.dialog.findViewById(R.id.assign).setVisibility(View.VISIBLE);
    }

    public void setFollowup(Boolean visible) {
      this.dialog.findViewById(R.id.spinner).setVisibility(View.GONE);
      this.dialog.findViewById(R.id.assign).setVisibility(View.GONE);
      this.dialog.findViewById(R.id.followup).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private class UIUpdateTask extends AsyncTask<String, Void, GFTContact> {

        private GFTContact fetchedContact;

        @Override
        protected GFTContact doInBackground(String... params) {
            GFTContact gftContact = null;
            String phoneNumber = params[0];

            try {
                 gftContact = SamRestService.fetchGFTContact(gftContext, phoneNumber);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return gftContact;
        }

        @Override
        protected void onPostExecute(GFTContact gftContact) {
            super.onPostExecute(gftContact);
            if(gftContact == null) {
              setErrorMsg("Unable to reach SAM. Pls check if you are online and try again");
            } else {
              ((TextView) dialog.findViewById(R.id.contact_name)).setText(gftContact.getContactName());
              ((TextView) dialog.findViewById(R.id.location)).setText(gftContact.getLocation());
              ((TextView) dialog.findViewById(R.id.outs_value)).setText(gftContact.getOutstanding().toString());
              ((TextView) dialog.findViewById(R.id.issue_value)).setText(gftContact.getIssues().toString());
              ((TextView) dialog.findViewById(R.id.asa_value)).setText(gftContact.getAsa().toString());
              ((TextView) dialog.findViewById(R.id.recent_support)).setText(gftContact.getLastSupportDatetime().toString());
              ((TextView) dialog.findViewById(R.id.recent_chat)).setText(gftContact.getLastChatDatetime().toString());
              refresh();
            }
        }
    }
}
