# New package and booking: the package form (with its photos, address, pickup and drop), its category and type lists,
# the fare estimate, booking now or later (each booking appends an order in the shape of seed_orders.json) and coupons.
# A package in db["packages"]: id, user_id, unique_id, the form fields, address/country_id/state_id/city_id/pincode,
# pickup_location/latitude/longitude, drop_location/dlatitude/dlongitude/vehicle_id. Photos in db["package_images"]
# (id, user_id, unique_id, package_id, image) are joined to the package that is added with the same unique_id.
from datetime import date, datetime

from core import Fail, db, find, next_id, ok, route, save, upload_url
from handlers_account import rider_by_id
from handlers_maps import directions

MAX_PHOTO_BYTES = 1024 * 1024
MAX_PHOTOS = 4
FORM = ("name", "mobile", "category_id", "package_type_id", "package_weight", "package_width", "package_height",
        "package_length", "package_description", "package_comment", "handle_with_care")


def number(params, key, message):
    try:
        value = float(params.get(key, ""))
    except ValueError:
        raise Fail(message)
    return value


def package_of(params):
    package = find(db["packages"], id=params.get("package_id", ""), user_id=params.get("user_id", ""))
    if package is None:
        raise Fail("This package was not found.")
    return package


def vehicle_of(vehicle_id):
    vehicle = find(db.get("vehicle_types", []), id=vehicle_id, status="1")
    if vehicle is None:
        raise Fail("Please choose a vehicle.")
    return vehicle


def money(value):
    return "%.2f" % value


def fare(vehicle_id, origin, destination):
    """The fare over the directions route: the base fare covers base_fare_km, each further km costs after_base_fare_price."""
    card = find(db.get("rate_cards", []), vehicle_type=vehicle_of(vehicle_id)["id"])
    if card is None:
        raise Fail("No rates are set for this vehicle.")
    leg = directions({"origin": "%s,%s" % tuple(origin), "destination": "%s,%s" % tuple(destination)}, {})["routes"][0]["legs"][0]
    km = leg["distance"]["value"] / 1000.0
    price = float(card["base_fare_price"]) + max(0.0, km - float(card["base_fare_km"])) * float(card["after_base_fare_price"])
    return dict(total_price=money(price), total_km="%.1f" % km, estimate_time=str(max(1, round(leg["duration"]["value"] / 60.0))),
                base_fare_price=card["base_fare_price"], base_fare_km=card["base_fare_km"],
                after_base_fare_price=card["after_base_fare_price"])


def coupon_of(user_id, code):
    coupon = find(db.get("coupons", []), coupon_code=code, status="1")
    if coupon is None or coupon.get("user_id", "") not in ("", user_id):
        raise Fail("This coupon code is not valid.")
    if not coupon["start_date"] <= date.today().isoformat() <= coupon["end_date"]:
        raise Fail("This coupon has expired.")
    used = [o for o in db["orders"] if o["user_id"] == user_id and o["coupon_code"] == code and o["status"] != "cancelled"]
    if len(used) >= int(coupon["usage_count"]):
        raise Fail("You have already used the coupon %s." % code)
    return coupon


def discounted(total, coupon):
    if coupon is None:
        return total
    if total < float(coupon["minimum_order_amount"]):
        raise Fail("The coupon %s needs a fare of at least %s." % (coupon["coupon_code"], coupon["minimum_order_amount"]))
    off = float(coupon["coupon_discount"])
    off = min(total * off / 100, float(coupon["maximum_coupon_discount"])) if coupon["coupon_type"] == "p" else off
    return max(0.0, total - off)


def add_order(params, package, pickup, drop, **fields):
    """Appends an undelivered order for the package (or none) from pickup to drop, each (address, lat, lng)."""
    user_id = rider_by_id(params.get("user_id", ""))["id"]
    vehicle = vehicle_of(params.get("vehicle_id", ""))
    code = params.get("coupon_code", "")
    price = fare(vehicle["id"], pickup[1:], drop[1:])
    total = money(discounted(float(price["total_price"]), coupon_of(user_id, code) if code else None))
    category = find(db["package_categories"], category_id=package.get("category_id", "-")) or {}
    kind = find(db["package_types"], package_type_id=package.get("package_type_id", "-")) or {}
    order_id = next_id(db["orders"])
    order = dict(
        id=order_id, user_id=user_id, status="undelivered", ride_type="now", ride_later_date_time="",
        reached_date_time="", end_date_time="", package_id=package.get("id", ""),
        category_name=category.get("category_name", ""), package_type_name=kind.get("title", ""),
        package_weight=package.get("package_weight", ""), weight_unit="kg",
        package_length=package.get("package_length", ""), package_width=package.get("package_width", ""),
        package_height=package.get("package_height", ""), dimension_unit="in",
        package_description=package.get("package_description", ""), package_comment=package.get("package_comment", ""),
        handle_with_care=package.get("handle_with_care", "0"),
        package_images=[i["image"] for i in db["package_images"] if package and i["package_id"] == package["id"]],
        ride_for="goods" if params.get("ride_for") == "1" else "me", seat="1", vehicle_id=vehicle["id"],
        vehicle_type=vehicle["name"], vehicle_number="", driver_id="0", driver_name="", driver_mobile_number="",
        driver_image="", payment_method=params.get("payment_method", "CASH").lower() or "cash", payment_status="Pending",
        coupon_code=code, total_km=price["total_km"], base_fare_price=price["base_fare_price"], night_charge="0.00",
        waiting_charge="0.00", vat_amount="0.00", journey_charge="0.00", total_ride_time=price["estimate_time"],
        cod_amount=total, total_amount=total, invoice_number="INV-%d" % (1000 + int(order_id)), reason_id="",
        reason_title="", reason_message="", cancelled_date="", rider_rating="", rider_review="",
        order_received_date=datetime.now().strftime("%Y-%m-%d %H:%M:%S"),
        pickup_location=pickup[0], latitude="%.6f" % pickup[1], longitude="%.6f" % pickup[2],
        drop_location=drop[0], drop_latitude="%.6f" % drop[1], drop_longitude="%.6f" % drop[2])
    order.update(fields)
    db["orders"].append(order)
    return order


@route("utility/package_categoreis")
def package_categories(params, files):
    return ok(res=db["package_categories"])


@route("utility/package_types")
def package_types(params, files):
    res = [{"package_type_id": t["package_type_id"], "title": t["title"]} for t in db["package_types"]
           if t["category_id"] == params.get("category_id")]
    if not res:
        raise Fail("No package types for this category.")
    return ok(res=res)


@route("member/add_package_image")
def add_package_image(params, files):
    user_id = rider_by_id(params.get("user_id", ""))["id"]
    unique_id = params.get("unique_id", "")
    if "package_image" not in files:
        raise Fail("Please choose a photo.")
    filename, data = files["package_image"]
    if not (data.startswith(b"\xff\xd8") or data.startswith(b"\x89PNG")):
        raise Fail("The photo must be a JPEG or PNG image.")
    if len(data) > MAX_PHOTO_BYTES:
        raise Fail("The photo is larger than 1 MB.")
    if len([i for i in db["package_images"] if i["user_id"] == user_id and i["unique_id"] == unique_id
            and not i["package_id"]]) >= MAX_PHOTOS:
        raise Fail("A package can have at most %d photos." % MAX_PHOTOS)
    image = dict(id=next_id(db["package_images"]), user_id=user_id, unique_id=unique_id, package_id="",
                 image=save(filename, data))
    db["package_images"].append(image)
    return ok(message="The photo has been uploaded.", image_id=image["id"], image=image["image"], image_path=upload_url(""))


@route("member/add_a_package")
def add_a_package(params, files):
    action = params.get("action", "")
    if action == "add_a_package":
        user_id = rider_by_id(params.get("user_id", ""))["id"]
        package = {key: params.get(key, "").strip() for key in FORM}
        if not package["name"] or not package["mobile"] or not package["package_description"]:
            raise Fail("Please fill in the name, the mobile number and the description.")
        kind = find(db["package_types"], package_type_id=package["package_type_id"], category_id=package["category_id"])
        if kind is None:
            raise Fail("Please choose a category and a package type.")
        for key in ("package_weight", "package_width", "package_height", "package_length"):
            if number(params, key, "The weight and the sizes must be numbers.") <= 0:
                raise Fail("The weight and the sizes must be more than 0.")
        package.update(id=next_id(db["packages"]), user_id=user_id, unique_id=params.get("unique_id", ""))
        for image in db["package_images"]:
            if image["user_id"] == user_id and image["unique_id"] == package["unique_id"] and not image["package_id"]:
                image["package_id"] = package["id"]
        db["packages"].append(package)
        return ok(message="Your package has been added.", package=package)
    package = package_of(params)
    if action == "address":
        city = find(db.get("cities", []), id=params.get("city_id", ""), state_id=params.get("state_id", ""))
        state = find(db.get("states", []), id=params.get("state_id", ""), country_id=params.get("country_id", ""))
        if not params.get("address", "").strip() or not params.get("pincode", "").strip():
            raise Fail("Please enter the address and the postal code.")
        if city is None or state is None:
            raise Fail("Please choose the country, the state and the city.")
        package.update({k: params[k].strip() for k in ("address", "country_id", "state_id", "city_id", "pincode")})
        return ok(message="The package address has been saved.")
    if action in ("pickup_location", "drop_location"):
        prefix = "" if action == "pickup_location" else "d"
        if not params.get(action, "").strip():
            raise Fail("Please choose the %s location." % action.split("_")[0])
        lat = number(params, prefix + "latitude", "The location has no coordinates.")
        lng = number(params, prefix + "longitude", "The location has no coordinates.")
        package.update({action: params[action].strip(), prefix + "latitude": lat, prefix + "longitude": lng})
        if prefix:
            package["vehicle_id"] = vehicle_of(params.get("vehicle_id", ""))["id"]
        return ok(message="The %s location has been saved." % action.split("_")[0])
    raise Fail("Unknown action.")


@route("member/estimate_fare")
def estimate_fare(params, files):
    rider_by_id(params.get("user_id", ""))
    points = [number(params, key, "The pickup and the drop need coordinates.")
              for key in ("latitude", "longitude", "dlatitude", "dlongitude")]
    return ok(res=fare(params.get("vehicle_id", ""), points[:2], points[2:]))


@route("member/request_ride")
def request_ride(params, files):
    user_id = rider_by_id(params.get("user_id", ""))["id"]
    drop = params.get("drop_location", "").strip()
    points = [number(params, key, "Please choose the pickup and the drop location.")
              for key in ("latitude", "longitude", "dlatitude", "dlongitude")]
    if not drop or points[2:] == [0.0, 0.0]:
        raise Fail("Please choose the drop location.")
    vehicle = vehicle_of(params.get("vehicle_id", ""))
    seat = params.get("seat", "")
    if not seat.isdigit() or not 1 <= int(seat) <= int(vehicle["seat"]):
        raise Fail("A %s takes 1 to %s seats." % (vehicle["name"], vehicle["seat"]))
    booked = {o["package_id"] for o in db["orders"]}
    package = next((p for p in reversed(db["packages"]) if p["user_id"] == user_id and p["id"] not in booked), {})
    order = add_order(params, package, [params.get("pickup_location", "").strip()] + points[:2], [drop] + points[2:],
                      seat=seat)
    return ok(message="Your ride has been requested.", order_id=order["id"])


@route("member/request_ride_later")
def request_ride_later(params, files):
    package = package_of(params)
    if not package.get("pickup_location") or not package.get("drop_location"):
        raise Fail("Please choose the pickup and the drop location.")
    try:
        when = datetime.strptime(params.get("ride_time", "").strip(), "%Y-%m-%d %H:%M")
    except ValueError:
        raise Fail("Please choose the pickup date and time.")
    if when < datetime.now():
        raise Fail("The pickup time has passed.")
    params = dict(params, vehicle_id=params.get("vehicle_id") or package.get("vehicle_id", ""))
    order = add_order(params, package, [package["pickup_location"], package["latitude"], package["longitude"]],
                      [package["drop_location"], package["dlatitude"], package["dlongitude"]],
                      ride_type="later", ride_later_date_time=when.strftime("%Y-%m-%d %H:%M:%S"))
    return ok(message="Your ride is booked for %s." % when.strftime("%d-%m-%Y %H:%M"), order_id=order["id"])


@route("member/apply_coupon")
def apply_coupon(params, files):
    coupon = coupon_of(rider_by_id(params.get("user_id", ""))["id"], params.get("coupon_code", ""))
    cur = db["settings"]["currency_symbol"]
    off = ("%s%% off, up to %s %s" % (coupon["coupon_discount"], cur, coupon["maximum_coupon_discount"])
           if coupon["coupon_type"] == "p" else "%s %s off" % (cur, coupon["coupon_discount"]))
    return ok(message="The coupon %s is applied: %s." % (coupon["coupon_code"], off))
