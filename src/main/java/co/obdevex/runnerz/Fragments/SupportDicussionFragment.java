/*
 * Shows one support discussion thread: its opening message, a list of replies, and controls to
 * reply to it or close it. On creation it reads a message id from the "prefs_Dlog" preferences. If
 * one is stored, that thread is loaded directly; otherwise the server's discussion log is fetched
 * first, and the message id of its first entry is used to load the thread. Every server call goes
 * through Common's connection request with this fragment as listener. onResponse then dispatches
 * on the response id to fill the header, rebuild the reply list, or react to a reply or a close.
 * The shared message_id field must already hold a value before a reply or close is sent, because
 * both requests post it.
 */
package co.obdevex.runnerz.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.DiscussionMsg_Adapter;
import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_DLog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportDicussionFragment extends Fragment implements ResponseListener {

    /**
     * Created on the thread that builds the fragment; onResponse posts all view work through it so
     * widgets are touched on that thread.
     */
    Handler handler = new Handler();
    /**
     * Private preferences file whose "ID" entry holds the selected thread's message id; a missing
     * or empty value means no thread is selected yet.
     */
    SharedPreferences prefs_Dlog;
    View rootView;
    TextView tv_error,tv_ticket_id,tv_title,tv_message;
    LoadingDialog loadingDialog;
    /**
     * Replaced by a new list on every full thread load and handed to a fresh adapter, so replies
     * are never appended to an earlier load.
     */
    private ArrayList<Model_DLog> arrayList_allSupport_discussion;
    ArrayList<Model_DLog> arrayList_DLog;
    RecyclerView rv_list1;
    RelativeLayout rl_comment,rl_close_issue,ll_bottom,ll_main2;
    EditText input_reply_msg;
    ImageView img_send_reply;
    String reply_msg="";
    DiscussionMsg_Adapter all_msg_adapter;
    /**
     * Id of the thread currently shown, set either from the stored preference or from the first
     * discussion log entry; the load, reply and close requests all post it.
     */
    String message_id;
    SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager lLayout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support_discussion, container, false);
        loadingDialog =new LoadingDialog(getActivity());
        lLayout = new LinearLayoutManager(getActivity());

        tv_ticket_id=(TextView) rootView.findViewById(R.id.tv_ticket_id);
        tv_title=(TextView) rootView.findViewById(R.id.tv_title);
        tv_message =(TextView) rootView.findViewById(R.id.tv_message);
        rv_list1=(RecyclerView) rootView.findViewById(R.id.rv_list1);
        tv_error=(TextView) rootView.findViewById(R.id.tv_error);
        rl_comment=(RelativeLayout) rootView.findViewById(R.id.rl_comment);
        rl_close_issue=(RelativeLayout) rootView.findViewById(R.id.rl_close_issue);
        ll_bottom=(RelativeLayout) rootView.findViewById(R.id.ll_bottom);
        ll_main2 =(RelativeLayout) rootView.findViewById(R.id.ll_main2);

        input_reply_msg =(EditText) rootView.findViewById(R.id.input_reply_msg);
        img_send_reply =(ImageView) rootView.findViewById(R.id.img_send_reply);

        prefs_Dlog = getActivity().getSharedPreferences("prefs_Dlog", Context.MODE_PRIVATE);

        rl_close_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseIssue();
            }
        });

        img_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_msg= input_reply_msg.getText().toString();
                // An empty box sends nothing, but whitespace-only text is not empty and is sent as
                // typed.
                if(!reply_msg.equals("")){
                    sendReplyMessage(reply_msg);
                }
            }
        });

        rv_list1.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list1.setHasFixedSize(true);
        // This replaces the manager set two lines above, so lLayout is the one the list actually
        // uses.
        rv_list1.setLayoutManager(lLayout);

        // With a stored id the thread loads in one request. Without one, the comment box stays
        // hidden until a thread arrives and its closed_issue flag decides visibility, and a second
        // request is needed to discover the id.
        if(!(prefs_Dlog.getString("ID","")).equalsIgnoreCase("")) {
            message_id=prefs_Dlog.getString("ID","");
             order_Data(message_id);
        }else{
            rl_comment.setVisibility(View.GONE);
            getMessageID();
        }

        swipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                refreshItems();
            }
        });

        return rootView;
    }

    /**
     * Repeats the creation-time branching so a pull-to-refresh re-fetches from the stored id or
     * from the log.
     */
    void refreshItems() {
         if(!(prefs_Dlog.getString("ID","")).equalsIgnoreCase("")) {
            message_id=prefs_Dlog.getString("ID","");
            order_Data(message_id);
        }else{
            rl_comment.setVisibility(View.GONE);
            getMessageID();
        }
        // Runs right after the requests are sent, not when their responses arrive, so the swipe
        // spinner stops at once and the loading dialog is what covers the wait.
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The isShowing checks make repeated show and hide calls harmless, since several requests can
     * overlap.
     */
    private void showProgressDialog() {
        if(!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideProgressDialog() {
        if(loadingDialog.isShowing())
            loadingDialog.dismiss();
    }


    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        // The dialog is dismissed on the calling thread before the UI work is posted, whatever the
        // response turns out to be.
        hideProgressDialog();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Any failed request, including a reply or close, swaps the list for the server's
                // error text.
                if (responseObj.isError()) {
                    tv_error.setVisibility(View.VISIBLE);
                    rv_list1.setVisibility(View.GONE);
                    tv_error.setText(responseObj.getErrorMsg());
                    Log.i("jsonObject isError",responseObj.toString());
                } else {

                    try {

                        JSONObject jsonObject1,jsonObject;

                        if (responseId == SUPPORT_SELECTED_MSG_ID) {
                            jsonObject = new JSONObject(responseObj.getData());
                            // Expects "message" to be an array here; an empty array makes
                            // getJSONObject(0) throw, which the catch below swallows, so no thread
                            // is loaded.
                            JSONArray jArray = jsonObject.getJSONArray("message");
                            // only the first entry is read
                            for (int i = 0; i < 1; i++) {
                                jsonObject1= jArray.getJSONObject(i);
                                Log.i("chhhhh","jsonObject1 = "+jsonObject1);

                                message_id=jsonObject1.getString("message_id");
                            }
                            // Chains straight into the thread load; its answer comes back through
                            // this method as SUPPORT_ALL_MSG_LOG.
                            order_Data(message_id);
                            Log.i("jsondata","SupportDiscussionFragment = "+jsonObject.toString());
                        }else if (responseId == SUPPORT_ALL_MSG_LOG) {
                            tv_error.setVisibility(View.GONE);
                            rv_list1.setVisibility(View.VISIBLE);
                            jsonObject = new JSONObject(responseObj.getData());
                            // The header and the reply list come from the same response: the
                            // "message" object and the "rmessage" array respectively.
                            getSupportDiscussion(jsonObject);
                            getDiscussionMsg(jsonObject);
                        }
                    }catch(JSONException e){

                    }
                }

                // Checked after the error branch rather than inside its else, so it is also
                // evaluated for an error response; any JSON failure ends in the empty catch.
                if (responseId == CLOSE_THE_ISSUE) {
                    try {
                         JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsondatacheck", jsonObject.toString());
                        Log.i("jsondata","CLOSE_THE_ISSUE = "+jsonObject.toString());
                        // The toast shows whatever text the server put in its "message" field.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        // Reply and close controls are hidden at once so the closed thread cannot
                        // be acted on again.
                        rl_comment.setVisibility(View.GONE);
                        rl_close_issue.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);

                        prefs_Dlog = getActivity().getSharedPreferences("prefs_Dlog", Context.MODE_PRIVATE);
                        prefs_Dlog.edit();
                        // A bare View carrying only the tag Common.fr_supportDiscussion_dlog is
                        // what HomeActivity's selectFrag receives to switch screens.
                        View view1=new View(getActivity());
                        view1.setTag(Common.fr_supportDiscussion_dlog);
                        ((HomeActivity) getActivity()).selectFrag(view1);

                        Log.i("jsondata",jsonObject.toString());
                    } catch (JSONException e) {

                    }
                }


                // After a successful reply the input is cleared and the same thread is reloaded,
                // so the new reply appears in the list.
                if(responseId == REPLY_MESSAGE) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsondatacheck", jsonObject.toString());
                        Log.i("jsondata","REPLY_MESSAGE = "+jsonObject.toString());
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        input_reply_msg.setText("");
                        order_Data(message_id);

                        Log.i("jsondata",jsonObject.toString());
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * Fills the header from the "message" object. A closed_issue of exactly "1" hides all three
     * action areas, and any other string shows them. A missing key throws before the visibility
     * step, leaving the views as they were.
     */
    public void getSupportDiscussion(JSONObject json) {

        try {

            Log.v("jsonArray", "getSupportDiscussion getOperator =" + json.toString());
            JSONObject ticket = json.getJSONObject("message");
            Log.v("length", "length = " + json.length() + "JArray =" + ticket.toString());

            // Each header value is prefixed with a single space before display.
            tv_ticket_id.setText(" "+ticket.getString("ticket_id"));
            tv_title.setText(" "+ticket.getString("subject"));
            tv_message.setText(" "+ticket.getString("message"));

            if(ticket.getString("closed_issue").equals("1")){
                rl_comment.setVisibility(View.GONE);
                rl_close_issue.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
            }else{
                rl_comment.setVisibility(View.VISIBLE);
                rl_close_issue.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
            }

         }catch (JSONException e){

        }

    }

    /**
     * Builds a Model_DLog for each "rmessage" entry. If any entry lacks a field, the exception
     * skips setAdapter, so the list keeps its previous adapter and contents.
     */
    public void getDiscussionMsg(JSONObject json) {

        try {
            arrayList_allSupport_discussion= new ArrayList<Model_DLog>();

            JSONArray jArray = json.getJSONArray("rmessage");
            Log.i("chhhhh","getDiscussionMsg = "+jArray.length());
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                Log.i("chhhhh","getDiscussionMsg = "+jsonObject);

                // All nine keys must be present as strings, passed in the order the Model_DLog
                // constructor takes them.
                Model_DLog model_dLog = new Model_DLog(jsonObject.getString("id"),
                        jsonObject.getString("message_id"),
                        jsonObject.getString("user_id"),
                        jsonObject.getString("sender_id"),
                        jsonObject.getString("type"),
                        jsonObject.getString("message_reply"),
                        jsonObject.getString("message_status"),
                        jsonObject.getString("posted_date"),
                        jsonObject.getString("status"));

                arrayList_allSupport_discussion.add(model_dLog);
            }

            all_msg_adapter = new DiscussionMsg_Adapter(getActivity(), arrayList_allSupport_discussion);
            rv_list1.setAdapter(all_msg_adapter);


        } catch (JSONException e) {
           }
    }

    /**
     * Makes a new dialog on every call instead of reusing the field's, strips its title and makes
     * its background transparent, then shows it without the isShowing guard.
     */
    public void order_Data(String message_id){
         loadingDialog =new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingDialog.show();

        ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        urlParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        urlParameters.add(new BasicNameValuePair("action", "discussion"));
        urlParameters.add(new BasicNameValuePair("message_id", message_id));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/discussion", urlParameters, this, SUPPORT_ALL_MSG_LOG, getActivity());
    }

    /**
     * Sent without a message_id; its answer arrives as SUPPORT_SELECTED_MSG_ID and supplies one.
     */
    public void getMessageID(){
        showProgressDialog();
        ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        urlParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        urlParameters.add(new BasicNameValuePair("action", "discussion_log"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/discussion_log", urlParameters, this, SUPPORT_SELECTED_MSG_ID, getActivity());
    }

    /**
     * Posts message_id as it stands, so a thread load must have set it first.
     */
    public void sendCloseIssue(){
        showProgressDialog();
        ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        urlParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        urlParameters.add(new BasicNameValuePair("action", "close_the_issue"));
        urlParameters.add(new BasicNameValuePair("message_id", message_id));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/close_the_issue", urlParameters, this, CLOSE_THE_ISSUE, getActivity());
    }

    /**
     * The reply text travels as the "message" parameter alongside the thread's message_id.
     */
    public void sendReplyMessage(String reply){
        showProgressDialog();
        ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        urlParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        urlParameters.add(new BasicNameValuePair("action", "reply_message"));
        urlParameters.add(new BasicNameValuePair("message_id", message_id));
        urlParameters.add(new BasicNameValuePair("message", reply));
        Log.v("SupportDiscussionFrag", "sendReplyMessage =" + urlParameters);
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://runnerz.example/web_services/member/reply_message", urlParameters, this, REPLY_MESSAGE, getActivity());
    }

}
