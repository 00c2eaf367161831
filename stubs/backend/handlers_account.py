# Sign-in, sign-up, mobile check, profile, password, notifications and the about page.
import random
from datetime import datetime

from core import BASE_URL, Fail, db, find, next_id, ok, route


def rider_by_id(user_id):
    rider = find(db["riders"], id=user_id)
    if rider is None:
        raise Fail("Unknown user.")
    return rider


def rider_by_email(email):
    email = email.strip().lower()
    for rider in db["riders"]:
        if rider["email"].lower() == email:
            return rider
    return None


def public(rider):
    """The rider as the app sees it (no password, no pending code)."""
    return {k: v for k, v in rider.items() if k not in ("password", "verify_code", "app_id")}


def recent_ride_for_rating(user_id):
    """The rider's latest delivered order the rider has not rated yet (all fields empty if none)."""
    for order in reversed(db.get("orders", [])):
        if (str(order.get("user_id")) == str(user_id) and order.get("status") == "delivered"
                and not order.get("rider_rating")):
            return {"order_id": str(order.get("id", "")), "driver_id": str(order.get("driver_id", "")),
                    "rating_status_for_rider": "pending"}
    return {"order_id": "", "driver_id": "", "rating_status_for_rider": ""}


@route("user/login")
def login(params, files):
    rider = rider_by_email(params.get("user_name", params.get("email", "")))
    if rider is None or rider["password"] != params.get("password", ""):
        raise Fail("Invalid email or password.")
    rider["app_id"] = params.get("app_id", "")
    if rider["is_mobile_verify"] != "1":
        return ok(is_mobile_verify="0", user_id=rider["id"], mobile=rider["mobile"],
                  message="Your mobile number %s is not verified yet. We will send you a verification code."
                          % rider["mobile"])
    return ok(is_mobile_verify="1", user_id=rider["id"], mres=public(rider),
              currency_symbol=db["settings"]["currency_symbol"],
              profile_pic=BASE_URL + "/profile_pics",
              recent_ride_for_rating=recent_ride_for_rating(rider["id"]),
              message="Login successful.")


@route("user/logout")
def logout(params, files):
    app_id = params.get("app_id", "")
    for rider in db["riders"]:
        if app_id and rider.get("app_id") == app_id:
            rider["app_id"] = ""
    return ok(message="You have been logged out.")


@route("user/forgotten_password")
def forgotten_password(params, files):
    rider = rider_by_email(params.get("email", ""))
    if rider is None:
        raise Fail("No account is registered with this email address.")
    return ok(message="A link to reset your password has been sent to %s." % rider["email"])


@route("user/register")
def register(params, files):
    name, email = params.get("name", "").strip(), params.get("email", "").strip()
    mobile, password = params.get("mobile", "").strip(), params.get("password", "")
    if not (name and email and mobile and password):
        raise Fail("Name, email, mobile and password are required.")
    if rider_by_email(email):
        raise Fail("This email address is already registered.")
    if find(db["riders"], mobile=mobile):
        raise Fail("This mobile number is already registered.")
    first, _, last = name.partition(" ")
    rider = {"id": next_id(db["riders"]), "name": name, "first_name": first, "last_name": last,
             "email": email, "mobile": mobile, "password": password, "is_mobile_verify": "0",
             "user_image": "", "verify_code": "", "app_id": ""}
    db["riders"].append(rider)
    return ok(user_id=rider["id"], message="Registration successful. Please log in and verify your mobile number.")


@route("user/send_verification")
def send_verification(params, files):
    rider = find(db["riders"], mobile=params.get("mobile", "").strip())
    if rider is None:
        raise Fail("No account is registered with this mobile number.")
    rider["verify_code"] = "%04d" % random.randint(0, 9999)   # the app's PinView takes 4 digits
    return ok(code=rider["verify_code"], message="A verification code has been sent to %s." % rider["mobile"])


@route("user/register_verify")
def register_verify(params, files):
    rider = find(db["riders"], mobile=params.get("mobile", "").strip())
    if rider is None:
        raise Fail("No account is registered with this mobile number.")
    if not rider.get("verify_code") or rider["verify_code"] != params.get("verify_code", "").strip():
        raise Fail("The verification code is not correct.")
    rider["verify_code"] = ""
    rider["is_mobile_verify"] = "1"
    return ok(user_id=rider["id"], mres=public(rider), message="Your mobile number has been verified.")


@route("member/update_profile")
def update_profile(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    name = params.get("name", rider["name"]).strip()
    email = params.get("email", rider["email"]).strip()
    mobile = params.get("mobile", rider["mobile"]).strip()
    if not (name and email and mobile):
        raise Fail("Name, email and mobile are required.")
    other = rider_by_email(email)
    if other is not None and other is not rider:
        raise Fail("This email address is already registered.")
    other = find(db["riders"], mobile=mobile)
    if other is not None and other is not rider:
        raise Fail("This mobile number is already registered.")
    first, _, last = name.partition(" ")
    rider.update(name=name, first_name=first, last_name=last, email=email, mobile=mobile)
    return ok(mres=public(rider), message="Your profile has been updated.")


@route("member/changepassword")
def change_password(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    new = params.get("new_password", "")
    if rider["password"] != params.get("old_password", ""):
        raise Fail("The current password is not correct.")
    if not new:
        raise Fail("Please enter a new password.")
    if new != params.get("confirm_password", new):
        raise Fail("The new password and its confirmation do not match.")
    rider["password"] = new
    return ok(message="Your password has been changed.")


def notifications_of(user_id):
    return [n for n in db["notifications"] if n["user_id"] == str(user_id)]


@route("member/push_notification_count")
def push_notification_count(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    unread = [n for n in notifications_of(rider["id"]) if n["read_status"] == "0"]
    return ok(totalcomplain=str(len(unread)))


@route("member/push_notifications")
def push_notifications(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    items = sorted(notifications_of(rider["id"]), key=lambda n: n["add_date"], reverse=True)
    return ok(res=items)


@route("member/push_notification_change_read_status")
def push_notification_change_read_status(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    changed = 0
    for n in notifications_of(rider["id"]):
        if n["read_status"] == "0":
            n["read_status"] = "1"
            changed += 1
    return ok(message="%d notification(s) marked as read." % changed)


def add_notification(user_id, title, message):
    """For other areas: a new unread notification for a rider."""
    item = {"id": next_id(db["notifications"]), "user_id": str(user_id), "title": title, "message": message,
            "add_date": datetime.now().strftime("%Y-%m-%d %H:%M:%S"), "read_status": "0"}
    db["notifications"].append(item)
    return item


@route("pages/aboutus")
def about_us(params, files):
    return ok(content=db["pages"]["aboutus"])
