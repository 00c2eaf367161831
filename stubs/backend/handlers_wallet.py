# The rider's wallet: money requested as credit or debit, and the history with its balance.
from datetime import datetime

from core import Fail, db, next_id, ok, route
from handlers_account import rider_by_id


def money(value):
    return "%.2f" % value


def balance_of(user_id):
    rows = [w for w in db["wallet"] if w["user_id"] == str(user_id)]
    total = sum(float(w["amount"]) for w in rows if w["type"] == "cr")
    used = sum(float(w["amount"]) for w in rows if w["type"] == "dr")
    return {"total_amount": money(total), "used_amount": money(used), "available_amount": money(total - used)}


@route("member/wallet")
def wallet(params, files):
    user_id = rider_by_id(params.get("user_id", ""))["id"]
    kind, from_date = params.get("type", "none"), params.get("from_date", "").strip()
    if from_date:
        try:
            from_date = datetime.strptime(from_date, "%Y-%m-%d").strftime("%Y-%m-%d")
        except ValueError:
            raise Fail("Invalid date.")
    rows = [{k: v for k, v in w.items() if k != "user_id"} for w in db["wallet"]
            if w["user_id"] == user_id and kind in ("none", "", w["type"]) and w["added_date"][:10] >= from_date]
    if not rows:
        raise Fail("No wallet transactions found.")
    rows.sort(key=lambda w: (w["added_date"], int(w["id"])), reverse=True)
    return ok(res=rows, balance=balance_of(user_id))


@route("member/add_wallet")
def add_wallet(params, files):
    user_id = rider_by_id(params.get("user_id", ""))["id"]
    try:
        amount = float(params.get("amount", ""))
    except ValueError:
        raise Fail("Please enter a valid amount.")
    if amount <= 0:
        raise Fail("Please enter a valid amount.")
    credit = params.get("payment_method", "").upper() != "DEBIT"
    db["wallet"].append({"id": next_id(db["wallet"]), "user_id": user_id, "order_id": "",
                         "amount": money(amount), "type": "cr" if credit else "dr",
                         "added_date": datetime.now().strftime("%Y-%m-%d %H:%M:%S"),
                         "transaction_title": "Money added to wallet" if credit else "Money taken from wallet"})
    sign = db["settings"]["currency_symbol"] + " " + money(amount)
    return ok(message=(sign + " has been added to your wallet." if credit else sign + " has been debited from your wallet.")
              + " Your balance is " + db["settings"]["currency_symbol"] + " " + balance_of(user_id)["available_amount"] + ".")
