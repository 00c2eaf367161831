# Support tickets: the form, the ticket log, a ticket's discussion, replies and closing.
from datetime import datetime

from core import Fail, db, find, next_id, ok, route
from handlers_account import rider_by_id


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def ticket_of(params):
    rider = rider_by_id(params.get("user_id", ""))
    ticket = find(db["support_tickets"], id=params.get("message_id", ""), user_id=rider["id"])
    if ticket is None:
        raise Fail("No such support ticket.")
    return rider, ticket


@route("member/support")
def support(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    fields = [params.get(k, "").strip() for k in ("title", "name", "email", "company_name", "description")]
    if not all(fields):
        raise Fail("Title, name, email, company and description are required.")
    title, name, email, company, description = fields
    if "@" not in email or "." not in email.split("@")[-1]:
        raise Fail("Please enter a valid email address.")
    tid = next_id(db["support_tickets"])
    ticket = {"id": tid, "message_id": tid, "ticket_id": "TKT%04d" % int(tid), "message_type": "support",
              "user_id": rider["id"], "sender_id": rider["id"], "subject": title, "name": name,
              "company_name": company, "email": email, "phone_number": rider.get("mobile", ""),
              "mobile_number": rider.get("mobile", ""), "country": "", "message": description,
              "status": "open", "created_at": now(), "closed_issue": "0", "type": "rider", "message_status": "0"}
    db["support_tickets"].append(ticket)
    return ok(message="Thank you. Your ticket %s has been submitted." % ticket["ticket_id"])


@route("member/discussion_log")
def discussion_log(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    tickets = [t for t in db["support_tickets"] if t["user_id"] == rider["id"]]
    if not tickets:
        raise Fail("You have no support tickets yet.")
    return ok(message=sorted(tickets, key=lambda t: int(t["id"]), reverse=True))


@route("member/discussion")
def discussion(params, files):
    rider, ticket = ticket_of(params)
    replies = [r for r in db["support_replies"] if r["message_id"] == ticket["id"]]
    return ok(message=ticket, rmessage=replies)


@route("member/reply_message")
def reply_message(params, files):
    rider, ticket = ticket_of(params)
    if ticket["closed_issue"] == "1":
        raise Fail("Ticket %s is closed; it takes no more replies." % ticket["ticket_id"])
    text = params.get("message", "").strip()
    if not text:
        raise Fail("Please enter a reply.")
    db["support_replies"].append({"id": next_id(db["support_replies"]), "message_id": ticket["id"],
                                  "user_id": rider["id"], "sender_id": rider["id"], "type": "rider",
                                  "message_reply": text, "message_status": "0", "posted_date": now(),
                                  "status": "1"})
    return ok(message="Your reply has been sent.")


@route("member/close_the_issue")
def close_the_issue(params, files):
    rider, ticket = ticket_of(params)
    if ticket["closed_issue"] == "1":
        raise Fail("Ticket %s is already closed." % ticket["ticket_id"])
    ticket["closed_issue"], ticket["status"] = "1", "closed"
    return ok(message="Ticket %s has been closed." % ticket["ticket_id"])
