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
        raise Fail("This order is already %s." % order["status"])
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
