/*
 * Shows the signed-in member's emergency contacts in a list and lets them add, edit or delete
 * entries through a remote backend. Each resume posts the user_id to the contacts endpoint.
 * onResponse then posts its work to the handler, parses the JSON reply, rebuilds contactList and
 * sets a fresh ContactListAdapter over it. A delete posts the contact ID and, after a success
 * reply, clears the list and fetches it again. Add and edit both write into the CommonPrefs store
 * and then ask HomeActivity to open the add-contact screen, with the ID key set empty for an add
 * and to the contact's ID for an edit.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.EmgContact;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so both requests report back to onResponse and are told apart
 * there by the request ID sent with each.
 */
public class Emergency_contact_Add_fr extends Fragment implements ResponseListener {
    TextView add_contact_btn;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and
     * onResponse posts all view and toast work to it.
     */
    Handler handler = new Handler();
    ListView contact_list;
    ScrollView sub_container_layout;
    SharedPreferences prefs2;
    LoadingDialog loadingDialog ;
    /**
     * Backing list shared with ContactListAdapter, which keeps this same reference, so clearing or
     * refilling it changes what the adapter shows.
     */
    ArrayList<EmgContact> contactList = new ArrayList<>();

    public Emergency_contact_Add_fr() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.emergency_contacts_layout, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        add_contact_btn = (TextView)rootView.findViewById(R.id.add_contact_btn);
        contact_list = (ListView)rootView.findViewById(R.id.contact_list);
        sub_container_layout = (ScrollView)rootView.findViewById(R.id.sub_container_layout);
        // All three views start hidden and stay so until the first contacts response chooses
        // between the list and the empty placeholder.
        contact_list.setVisibility(View.GONE);
        sub_container_layout.setVisibility(View.GONE);
        add_contact_btn.setVisibility(View.GONE);
        // Blanks the shared ID key on entry, so an ID written by an earlier edit click does not
        // remain in the store.
        prefs2 = getActivity().getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs2.edit();
        editor.putString("ID", "");
        editor.commit();
        add_contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Writes an empty ID again right before opening the add screen; the edit handler
                // below writes the chosen contact's ID and details under the same store instead.
                prefs2 = getActivity().getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("ID", "");
                editor.commit();
                ((HomeActivity) getActivity()).openSubActivity(Common.add_emergency_contact_number);
            }
        });
        return rootView;
    }
    /**
     * Both helpers check isShowing first, so repeated show or hide calls from several code paths
     * do not stack or fail on an already closed dialog.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Posts user_id to the contacts endpoint with the emergency_contacts request ID; the reply is
     * handled in onResponse, which fills contactList. Called from onResume and again after each
     * successful delete.
     */
    void getContactData()
    {
        showProgressDialog();
        try {
            ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id ));

            Common.getInstance().connectionRequest.sendPostRequestToServer(
                    "https://backend.example/web_services/member/emergency_contacts",nameValuePairList,Emergency_contact_Add_fr.this,emergency_contacts,getActivity());

        }catch(Exception e){
            e.printStackTrace();

        } finally {
            // Runs whether the send call returns or throws, so an exception while building or
            // sending the request does not leave the dialog open.
            hideProgressDialog();
        }
    }

    /**
     * Sends contact_id, user_id and an action field naming the delete operation; the
     * DELETE_contacts request ID routes the reply to the branch that reloads the list.
     */
    void deleteContact(String id)
    {
        showProgressDialog();
        try {
            ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("contact_id", id ));
            nameValuePairList.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id ));
            nameValuePairList.add(new BasicNameValuePair("action", "delete_emergency_contacts" ));

            Common.getInstance().connectionRequest.sendPostRequestToServer(
                    "https://backend.example/web_services/member/delete_emergency_contacts",nameValuePairList,Emergency_contact_Add_fr.this,DELETE_contacts,getActivity());

        }catch(Exception e){
            e.printStackTrace();

        } finally {
            hideProgressDialog();
        }
    }

    @Override
    public void onResponse(final Response responseObj, final int ID, final Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString()+"  ::  "+String.valueOf(ID) );

        // View changes and toasts are posted to the handler, so they run on its thread whichever
        // thread delivered the response.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // isError selects the request-failure path at the bottom; the success field inside
                // the JSON body is checked separately in each branch.
                if (!responseObj.isError()) {
                    // This branch only parses the body and hides the dialog; the parsed object is
                    // not used further.
                    if (ID==ONLINE_OFFLINE)  // Method ID
                    {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseObj.getData());
                            hideProgressDialog();
                        }
                        catch (JSONException e) {}
                    }
                    else if (ID==emergency_contacts)  // Method ID
                    {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.getData());
                            hideProgressDialog();
                            Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                            String isSuccess = jsonObject.getString("success").toString();
                            // A reply counts as success only when the success field reads true in
                            // any letter case, for example "TRUE" or "true"; anything else shows
                            // the error field in a toast and leaves the views as they are.
                            if (isSuccess.equalsIgnoreCase("true"))
                            {
                                jsonArray = jsonObject.getJSONArray("res");
                                // A non-empty res array shows the list and hides the placeholder;
                                // an empty one does the reverse; the add button becomes visible in
                                // both cases.
                                if(jsonArray.length() > 0)
                                {
                                    contact_list.setVisibility(View.VISIBLE);
                                    sub_container_layout.setVisibility(View.GONE);
                                    add_contact_btn.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    contact_list.setVisibility(View.GONE);
                                    sub_container_layout.setVisibility(View.VISIBLE);
                                    add_contact_btn.setVisibility(View.VISIBLE);
                                }
                                // Clearing before the loop keeps a reload from appending
                                // duplicates of rows already held.
                                contactList.clear();
                                // profile_pics is read once from the top level of the reply and
                                // stored in every EmgContact, since each row later builds its
                                // image path from it.
                                String profile_pics = jsonObject.getString("profile_pics");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    // getString throws JSONException when any of these keys is
                                    // missing, which ends the parse in the empty catch below, so
                                    // SetDataToList is not called for that response.
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String id = json.getString("id");
                                    String name= json.getString("name");
                                    String email = json.getString("email");
                                    String mobile = json.getString("mobile");
                                    String user_image = json.getString("user_image");
                                    String alternative_phone = json.getString("alternative_phone");
                                    contactList.add(new EmgContact(id,name,email,mobile,user_image,alternative_phone,profile_pics));
                                }
                                // A new adapter is created on every successful load rather than
                                // notifying the existing one.
                                SetDataToList();
                            }
                            else
                            {
                                String message = jsonObject.getString("error").toString();
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e) {}
                    }
                    else if (ID==DELETE_contacts)  // Method ID
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.getData());
                            hideProgressDialog();
                            Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                            String isSuccess = jsonObject.getString("success").toString();
                            if (isSuccess.equalsIgnoreCase("true"))
                            {
                                // After a confirmed delete the server's message is shown, the
                                // shared list emptied and the current adapter notified so the rows
                                // disappear at once, then getContactData fetches the server's
                                // current list.
                                Common commonObj = new Common();
                                commonObj.showAlert(getActivity(),jsonObject.getString("message"));
                                contactList.clear();
                                ((BaseAdapter) contact_list.getAdapter()).notifyDataSetChanged();
                                getContactData();
                            }
                            else
                            {
                                String message = jsonObject.getString("error").toString();
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e) {}
                    }
                } else {
                    // On a request failure the error message is toasted, the list is hidden and
                    // the placeholder and add button are shown.
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    String message = responseObj.getErrorMsg();
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    contact_list.setVisibility(View.GONE);
                    sub_container_layout.setVisibility(View.VISIBLE);
                    add_contact_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Binds a new adapter over contactList itself, as returned by getModel, not over a copy.
     */
    void SetDataToList() {
        ContactListAdapter customAdapter = new ContactListAdapter(getActivity(),getModel());
        contact_list.setAdapter(customAdapter);
    }

    private List<EmgContact> getModel() {
        return contactList;
    }

    @Override
    public void onResume() {
        super.onResume();
        getContactData();

    }
    /**
     * Inflates one row per EmgContact and wires its edit and delete icons; its list is the
     * fragment's contactList.
     */
    public class ContactListAdapter extends BaseAdapter {
        TextView name,email,mobile;
        ImageView edit_contact,delete_contact;
        ImageView circularImageView;
        private Context mContext;
        private final List<EmgContact> list;

        public ContactListAdapter(Context c, List<EmgContact> list) {
            mContext = c;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Every row reports the same item ID, 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A newly inflated row stores its child views as tags keyed by their own view IDs; a
            // recycled row reads them back from those tags instead of searching the layout again.
            if (convertView == null) {

                View gridViewAndroid;
                gridViewAndroid = new View(mContext);
                gridViewAndroid = inflater.inflate(R.layout.single_emg_contact_row, null);
                name = (TextView)gridViewAndroid.findViewById(R.id.name);
                email = (TextView)gridViewAndroid.findViewById(R.id.email);
                mobile = (TextView)gridViewAndroid.findViewById(R.id.mobile);
                edit_contact = (ImageView)gridViewAndroid.findViewById(R.id.edit_contact);
                delete_contact = (ImageView)gridViewAndroid.findViewById(R.id.delete_contact);
                circularImageView = (ImageView)gridViewAndroid.findViewById(R.id.circularImageView);

                gridViewAndroid.setTag(R.id.name,name);
                gridViewAndroid.setTag(R.id.email,email);
                gridViewAndroid.setTag(R.id.mobile,mobile);
                gridViewAndroid.setTag(R.id.edit_contact,edit_contact);
                gridViewAndroid.setTag(R.id.delete_contact,delete_contact);
                gridViewAndroid.setTag(R.id.circularImageView,circularImageView);
                convertView = gridViewAndroid;

            } else {
                name = (TextView)convertView.getTag(R.id.name);
                email = (TextView)convertView.getTag(R.id.email);
                mobile = (TextView)convertView.getTag(R.id.mobile);
                edit_contact = (ImageView)convertView.getTag(R.id.edit_contact);
                delete_contact = (ImageView)convertView.getTag(R.id.delete_contact);
                circularImageView = (ImageView)convertView.getTag(R.id.circularImageView);
            }

            name.setText(list.get(position).getName());
            email.setText(list.get(position).getEmail());
            mobile.setText(list.get(position).getMobile());

            // The image path joins the shared folder path and the file name with a slash, for
            // example pics and a.jpg give pics/a.jpg.
            String user_image = list.get(position).getProfile_pics_path()+"/"+list.get(position).getUser_image();
            Common.getInstance().imageViewer(getActivity(),circularImageView,user_image);

            delete_contact.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is captured as final, so the contact ID is read from the list when
                    // the icon is tapped, not when the row is drawn.
                    String id = list.get(position).getId();

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage("Do you want to delete ?");
                    dialog.setCancelable(true);
                    // Copied into a final local so the dialog's listener can use it; that
                    // listener's own int parameter named id is a different value.
                    final String finalId = id;
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Yes closes the dialog and then starts the delete request; No only
                            // closes the dialog.
                            deleteContact(finalId);
                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alertnew = dialog.create();
                    alertnew.show();
                }
            });

            edit_contact.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Writes every field of the tapped contact, with the same joined image path
                    // the row uses, into CommonPrefs and commits before opening the same
                    // add-contact screen the add button opens with an empty ID.
                    String image_url = list.get(position).getProfile_pics_path()+"/"+list.get(position).getUser_image();
                    prefs2 = getActivity().getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs2.edit();
                    editor.putString("ID", list.get(position).getId());
                    editor.putString("NAME", list.get(position).getName());
                    editor.putString("EMAIL", list.get(position).getEmail());
                    editor.putString("MOBILE", list.get(position).getMobile());
                    editor.putString("PHONE", list.get(position).getAlternative_phone());
                    editor.putString("IMAGE", image_url);
                    editor.commit();
                    ((HomeActivity) getActivity()).openSubActivity(Common.add_emergency_contact_number);
                }
            });

            // Returns either the newly inflated row or the recycled one, now filled for this
            // position.
            return convertView;
        }

    }
}
