# Places, vehicle types, coupons and the rate card (rates per city and vehicle, peak and night hours).
from datetime import datetime

from core import Fail, BASE_URL, db, find, ok, route


def in_hours(hour, start, end):
    """True when hour lies in [start, end) of a day ("22"-"06" wraps past midnight; "00"-"24" is all day)."""
    if not (str(start).isdigit() and str(end).isdigit()):
        return False
    start, end = int(start), int(end)
    return start <= hour < end if start <= end else hour >= start or hour < end


def rows(items, name_key, **match):
    found = [{"id": i["id"], name_key: i["name"]} for i in items
             if all(str(i.get(k)) == str(v) for k, v in match.items())]
    if not found:
        raise Fail("No records found.")
    return found


@route("utility/country")
def country(params, files):
    return ok(country_res=rows(db["countries"], "country_name"))


@route("utility/state")
def state(params, files):
    return ok(state_res=rows(db["states"], "state_name", country_id=params.get("country", "")))


@route("utility/city")
def city(params, files):
    return ok(city_res=rows(db["cities"], "city_name", state_id=params.get("state", "")))


@route("utility/vehicle_types")
def vehicle_types(params, files):
    return ok(res=[dict(v, icon="%s/uploads/%s" % (BASE_URL, v["icon"])) for v in db["vehicle_types"]
                   if v["status"] == "1"])


@route("member/coupon")
def coupon(params, files):
    user_id = params.get("user_id", "")
    res = [{k: v for k, v in c.items() if k != "user_id"} for c in db["coupons"]
           if c["status"] == "1" and c.get("user_id", "") in ("", user_id)]
    if not res:
        raise Fail("No offers or coupons are available right now.")
    return ok(res=res)


@route("member/rate_card")
def rate_card(params, files):
    card = find(db["rate_cards"], city_id=params.get("city_id", ""), vehicle_type=params.get("vehicle_type", ""))
    if card is None:
        raise Fail("No rate card is set for this city and vehicle type.")
    hour = datetime.now().hour
    res = {k: v for k, v in card.items() if k != "peak"}
    peaks = card["peak"]
    # the peak rates in force now come first: the screen shows the first one inline
    rates = ([p for p in peaks if in_hours(hour, p["peak_from"], p["peak_to"])]
             + [p for p in peaks if not in_hours(hour, p["peak_from"], p["peak_to"])])
    res["is_peak_time"] = "1" if rates and in_hours(hour, rates[0]["peak_from"], rates[0]["peak_to"]) else "0"
    res["is_night_surcharge"] = "1" if in_hours(hour, card["night_charge_from"], card["night_charge_to"]) else "0"
    return ok(res=res, rates_res=rates)
