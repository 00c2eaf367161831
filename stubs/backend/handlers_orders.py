# Orders (my packages): the four lists, cancel, new drop address, rating, invoice (and its PDF), cancelled rides, reviews.
# An order in db["orders"] is one flat record (see seed_orders.json): id, user_id, status ("undelivered", "delivered",
# "cancelled"), ride_type ("now" or "later", with ride_later_date_time), the package fields and package_images (stored
# file names), pickup_location/latitude/longitude, drop_location/drop_latitude/drop_longitude, the driver fields
# (driver_id "0" while none), the fare fields, invoice_number, the cancel reason fields and rider_rating/rider_review.
from datetime import datetime

from core import BASE_URL, Fail, db, find, ok, route, upload_url
from handlers_account import public, rider_by_id

PROFILE_PICS = BASE_URL + "/profile_pics"


def order_of(params, status=None):
    order = find(db["orders"], id=params.get("order_id", ""), user_id=params.get("user_id", ""))
    if order is None:
        raise Fail("This order was not found.")
    if status and order["status"] != status:
        raise Fail({"undelivered": "This order is not delivered yet.", "delivered": "This order has already been delivered.",
                    "cancelled": "This order has already been cancelled."}[order["status"]])
    return order


def driver_rating(driver_id):
    stars = [float(o["rider_rating"]) for o in db["orders"] if o["driver_id"] == driver_id and o.get("rider_rating")]
    return "%.1f" % (sum(stars) / len(stars)) if stars else "0"


def row(order):
    """The order as the lists read it."""
    rider = rider_by_id(order["user_id"])
    return dict(order, order_id=order["id"], rating=order.get("rider_rating", ""), mobile_number=order["driver_mobile_number"],
                driver_user_image=order["driver_image"], driver_total_rating=driver_rating(order["driver_id"]),
                first_name=rider["first_name"], email=rider["email"], user_image=rider["user_image"])


def orders_of(user_id, keep):
    return [row(o) for o in reversed(db["orders"]) if o["user_id"] == str(user_id) and keep(o)]


@route("member/orders")
def orders(params, files):
    rider_by_id(params.get("user_id", ""))
    if params.get("ride_type") == "later":
        keep = lambda o: o["status"] == "undelivered" and o["ride_type"] == "later"
    elif params.get("ride_status") == "closed":
        keep = lambda o: o["status"] == "delivered"
    else:
        keep = lambda o: o["status"] == "undelivered" and o["ride_type"] != "later"
    res = orders_of(params["user_id"], keep)
    if not res:
        raise Fail("No orders found.")
    return ok(res=res, profile_pic=PROFILE_PICS)


@route("member/ride_cancel_list")
def ride_cancel_list(params, files):
    return ok(res=db["cancel_reasons"])


@route("member/ride_cancel_request")
def ride_cancel_request(params, files):
    order = order_of(params, "undelivered")
    reason_id, message = params.get("reason_id", ""), params.get("reason_message", "").strip()
    reason = find(db["cancel_reasons"], id=reason_id)
    if reason is None and reason_id != "100":
        raise Fail("Please choose a reason.")
    if reason is None and not message:
        raise Fail("Please tell us why you cancel.")
    title = reason["title"] if reason else "Other Reason"
    order.update(status="cancelled", reason_id=reason_id, reason_title=title,
                 reason_message="" if message == title else message,
                 cancelled_date=datetime.now().strftime("%Y-%m-%d %H:%M:%S"))
    return ok(message="Your order %s has been cancelled." % order["invoice_number"])


@route("member/update_drop_location")
def update_drop_location(params, files):
    order = order_of(params, "undelivered")
    location = params.get("drop_location", "").strip()
    try:
        lat, lng = float(params.get("dlatitude", "")), float(params.get("dlongitude", ""))
    except ValueError:
        raise Fail("The new drop location has no coordinates.")
    if not location:
        raise Fail("Please choose a drop location.")
    order.update(drop_location=location, drop_latitude="%.6f" % lat, drop_longitude="%.6f" % lng)
    return ok(message="The drop location has been updated.")


@route("member/rate_the_driver")
def rate_the_driver(params, files):
    order = order_of(params, "delivered")
    try:
        star = float(params.get("star", ""))
    except ValueError:
        star = 0
    if not 1 <= star <= 5:
        raise Fail("Please give the driver 1 to 5 stars.")
    order.update(rider_rating=("%g" % star), rider_review=params.get("description", order["rider_review"]).strip())
    return ok(message="Thank you for rating %s." % order["driver_name"])


@route("member/ride_canceled")
def ride_canceled(params, files):
    rider = rider_by_id(params.get("user_id", ""))
    res = sorted([dict(r, mobile_number=rider["mobile"]) for r in orders_of(rider["id"], lambda o: o["status"] == "cancelled")],
                 key=lambda r: r["cancelled_date"], reverse=True)
    if not res:
        raise Fail("You have no cancelled rides.")
    return ok(res=res, profile_pic=PROFILE_PICS)


@route("member/rating_and_review")
def rating_and_review(params, files):
    res = [dict(driver_name=r["driver_name"], description=r["rider_review"], rating=r["rider_rating"],
                driver_image=r["driver_image"], order_id=r["order_id"])
           for r in orders_of(rider_by_id(params.get("user_id", ""))["id"], lambda o: o.get("rider_rating"))]
    if not res:
        raise Fail("You have not rated any ride yet.")
    return ok(res=res, profile_pic_path=PROFILE_PICS)


def invoice_of(params):
    order = order_of(params)
    if not order["invoice_number"]:
        raise Fail("The invoice for this order is not ready yet.")
    return order


@route("member/print_invoice")
def print_invoice(params, files):
    order = invoice_of(params)
    rider = rider_by_id(order["user_id"])
    return ok(ordmaster=dict(row(order), mobile_number=rider["mobile"]), admin_details=db["invoice_company"],
              mres=public(rider), profile_pic=PROFILE_PICS, driver_image=order["driver_image"],
              package_images=[{"image": name} for name in order["package_images"]], image_path=upload_url(""))


def pdf(lines):
    """A one-page PDF with the given lines of text, written by hand."""
    text = "BT /F1 11 Tf 50 790 Td 15 TL " + " ".join(
        "(%s) '" % l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for l in lines) + " ET"
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> "
               "/Contents 5 0 R >>", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
               "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text)]
    out, offsets = "%PDF-1.4\n", []
    for n, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (n, body)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1) + "".join("%010d 00000 n \n" % o for o in offsets)
    out += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return out.encode("latin-1", "replace")


@route("driver/invoice_download")
def invoice_download(params, files):
    o = invoice_of(params)
    c, money = db["invoice_company"], lambda v: "%s %s" % (db["settings"]["currency_symbol"], v)
    return ("application/pdf", pdf([
        "Invoice %s" % o["invoice_number"], c["address"], "", "Order %s of %s" % (o["id"], o["order_received_date"]),
        "Pickup: " + o["pickup_location"], "Drop: " + o["drop_location"],
        "Package: %s, %s, %s %s" % (o["category_name"], o["package_type_name"], o["package_weight"], o["weight_unit"]),
        "Driver: %s, %s %s" % (o["driver_name"] or "-", o["vehicle_type"], o["vehicle_number"]),
        "Distance: %s km" % o["total_km"], "Base fare: " + money(o["base_fare_price"]),
        "Night charge: " + money(o["night_charge"]), "Waiting charge: " + money(o["waiting_charge"]),
        "VAT: " + money(o["vat_amount"]), "Total: " + money(o["total_amount"]),
        "Payment: %s (%s)" % (o["payment_method"], o["payment_status"])]))
