/*
 * Drives the support screens inside HomeActivity against the backend: the form that sends a
 * ticket, the ticket log, a ticket's discussion with replies and closing, and leaving support for
 * the wallet. Screens are opened as the drawer does, by passing selectFrag a View whose tag names
 * the screen. view, rows, row and ticket each poll through Ui.waitFor until a resumed fragment, a
 * list size, a bound row or a ticket id appears, because server replies are applied on the main
 * looper. Each test starts from Ui.home, so backend data is fresh and the ticket counts are those
 * of the seed data.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.obdevex.runnerz.Fragments.DLogFragment;
import co.obdevex.runnerz.Fragments.SupportDicussionFragment;
import co.obdevex.runnerz.Fragments.SupportFormFragment;
import co.obdevex.runnerz.library.Common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Support jobs J31–J33: the form, a ticket's discussion and the ticket log, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SupportTest {

    @Test
    public void formSendsATicketThatTheLogLists() {
        // The fields below are filled by matching positions: values[i] goes into the field ids[i].
        HomeActivity home = open(Common.fr_support);
        View form = view(home, SupportFormFragment.class);
        String[] values = {"Broken seat", "Rita Rider", "rita@runnerz", "Rider Goods", "The seat was torn."};
        int[] ids = {R.id.input_txt_title, R.id.input_txt_name, R.id.input_txt_email, R.id.input_comp_name, R.id.input_comment_discuss};
        for (int i = 0; i < ids.length; i++) {
            text(form, ids[i]).setText(values[i]);
        }
        // The email "rita@runnerz" has no dot after the "@", so the app refuses it with a toast
        // before sending.
        form.findViewById(R.id.rl_intrested).performClick();
        assertEquals("Please enter valid email ID. ", ShadowToast.getTextOfLatestToast());
        text(form, R.id.input_txt_email).setText("rita@runnerz.test");
        // A blank title passes the app's own check but the server refuses it; no alert appears and
        // the typed description is kept.
        text(form, R.id.input_txt_title).setText(" ");
        form.findViewById(R.id.rl_intrested).performClick();
        Ui.waitFor("the server's refusal", () -> "Title, name, email, company and description are required.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The seat was torn.", text(form, R.id.input_comment_discuss).getText().toString());
        text(form, R.id.input_txt_title).setText(values[0]);
        form.findViewById(R.id.rl_intrested).performClick();
        // The form clears its title only after a successful send, so an empty title marks that the
        // reply was handled.
        Ui.waitFor("the form to be sent", () -> text(form, R.id.input_txt_title).length() == 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Three rows: the seed rider's two tickets, as logTapOpensThatTicketsDiscussion shows,
        // plus the one just sent, which is listed first.
        RecyclerView log = rows(home, DLogFragment.class, R.id.rv_list, 3);
        assertEquals("Broken seat", text(row(log, 0), R.id.tv_dlog_subject).getText().toString());
        assertEquals("Open", text(row(log, 0), R.id.tv_dlog_status).getText().toString());
    }

    @Test
    public void logTapOpensThatTicketsDiscussion() {
        HomeActivity home = open(Common.fr_supportDiscussion_dlog);
        // The seed log holds two tickets; the second row is the closed one.
        RecyclerView log = rows(home, DLogFragment.class, R.id.rv_list, 2);
        assertEquals("Closed", text(row(log, 1), R.id.tv_dlog_status).getText().toString());
        row(log, 1).performClick();
        assertEquals(Common.fr_supportDiscussion, Common.getInstance().currentFragmentName);
        // Ticket ids are shown with a leading space, so the match includes it.
        View discussion = ticket(home, " TKT0001");
        assertEquals(" Driver arrived late", text(discussion, R.id.tv_title).getText().toString());
        // The reply area is hidden for the closed ticket.
        assertEquals(View.GONE, discussion.findViewById(R.id.rl_comment).getVisibility());
    }

    @Test
    public void discussionTakesAReplyAndCloses() {
        HomeActivity home = open(Common.fr_supportDiscussion);
        View discussion = ticket(home, " TKT0002");
        // Waiting for the one existing row first keeps the two-row wait below from matching before
        // the reply is sent.
        rows(home, SupportDicussionFragment.class, R.id.rv_list1, 1);
        reply(discussion, "Still missing today.");
        RecyclerView replies = rows(home, SupportDicussionFragment.class, R.id.rv_list1, 2);
        assertEquals("Your reply has been sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("Still missing today.", text(row(replies, 1), R.id.tv_reply_message).getText().toString());
        discussion.findViewById(R.id.rl_close_issue).performClick();
        // Closing returns to the log screen; the closed ticket is then the first row and reads
        // Closed.
        Ui.waitFor("the ticket log", () -> Common.fr_supportDiscussion_dlog.equals(Common.getInstance().currentFragmentName));
        assertEquals("Ticket TKT0002 has been closed.", ShadowToast.getTextOfLatestToast());
        RecyclerView log = rows(home, DLogFragment.class, R.id.rv_list, 2);
        assertEquals("Closed", text(row(log, 0), R.id.tv_dlog_status).getText().toString());
    }

    @Test
    public void replyToAClosedTicketShowsTheServersAnswer() throws Exception {
        HomeActivity home = open(Common.fr_supportDiscussion);
        View discussion = ticket(home, " TKT0002");
        HttpURLConnection staff = (HttpURLConnection) new URL("http://" + System.getProperty("backend.addr", "127.0.0.1")
                + "/web_services/member/close_the_issue").openConnection();
        // setDoOutput with a written body makes HttpURLConnection send a POST carrying these form
        // fields.
        staff.setDoOutput(true);
        staff.getOutputStream().write("user_id=1&message_id=2".getBytes());
        // Reading the reply makes the request complete before the app's reply is sent.
        try (InputStream in = staff.getInputStream()) {
            in.readAllBytes();
        }
        reply(discussion, "Any news?");
        // The server's refusal is shown in the discussion's error field rather than as a toast.
        Ui.waitFor("the server's answer", () -> text(discussion, R.id.tv_error).getText().toString()
                .equals("Ticket TKT0002 is closed; it takes no more replies."));
    }

    @Test
    public void leavingSupportForTheWalletLeavesNoSupportPageRunning() {
        HomeActivity home = open(Common.fr_support);
        view(home, SupportFormFragment.class);
        View wallet = new View(home);
        wallet.setTag(Common.my_wallet);
        home.selectFrag(wallet);
        // The form's title field leaving the container shows the wallet screen has replaced it.
        Ui.waitFor("the wallet", () -> home.findViewById(R.id.container).findViewById(R.id.input_txt_title) == null);
        // Ui.fragments includes child fragments, so a form still resumed as a page inside another
        // fragment also fails this.
        assertFalse(Ui.fragments(home).stream().anyMatch(f -> f instanceof SupportFormFragment && f.isResumed()));
    }

    private static HomeActivity open(String screen) {
        HomeActivity home = Ui.home();
        // selectFrag reads the screen's name from the View's tag, as a drawer entry gives it.
        View tag = new View(home);
        tag.setTag(screen);
        home.selectFrag(tag);
        return home;
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    private static View view(HomeActivity home, Class<? extends Fragment> type) {
        // A one-slot array lets the lambda store the match; the last resumed match with a view
        // wins.
        Fragment[] found = new Fragment[1];
        Ui.waitFor(type.getSimpleName(), () -> {
            for (Fragment f : Ui.fragments(home)) {
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    private static RecyclerView rows(HomeActivity home, Class<? extends Fragment> type, int list, int count) {
        RecyclerView rv = (RecyclerView) view(home, type).findViewById(list);
        // The count must match exactly, so a list still holding fewer or more rows keeps waiting
        // until the timeout.
        Ui.waitFor(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView binds only rows it lays out, so the position is scrolled to and the holder
        // polled until the next layout binds it.
        rv.scrollToPosition(position);
        Ui.waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View ticket(HomeActivity home, String ticketId) {
        View discussion = view(home, SupportDicussionFragment.class);
        // The discussion fragment can show an earlier ticket until the server's reply arrives;
        // waiting on the id ties the view to this ticket.
        Ui.waitFor("ticket" + ticketId, () -> text(discussion, R.id.tv_ticket_id).getText().toString().equals(ticketId));
        return discussion;
    }

    private static void reply(View discussion, String message) {
        text(discussion, R.id.input_reply_msg).setText(message);
        discussion.findViewById(R.id.img_send_reply).performClick();
    }
}
