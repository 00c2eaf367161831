# Emergency contacts: list, delete, and the multipart add and edit (the photo is stored and served under /profile_pics/).
from core import BASE_URL, Fail, db, find, next_id, ok, route, save

FIELDS = ("name", "email", "mobile", "alternative_phone")


def contacts():
    return db.setdefault("emergency_contacts", [])


def fill(contact, params, files):
    values = {k: params.get(k, "").strip() for k in FIELDS}
    if not all(values.values()):
        raise Fail("Name, email, mobile and alternative phone are required.")
    contact.update(values)
    if "user_image" in files and files["user_image"][1]:
        contact["user_image"] = save(*files["user_image"])
    return contact


@route("member/emergency_contacts")
def emergency_contacts(params, files):
    mine = [c for c in contacts() if c["user_id"] == params.get("user_id", "")]
    if not mine:
        raise Fail("You have not added any emergency contacts yet.")
    return ok(res=[{k: v for k, v in c.items() if k != "user_id"} for c in mine],
              profile_pics=BASE_URL + "/profile_pics")


@route("member/delete_emergency_contacts")
def delete_emergency_contacts(params, files):
    contact = find(contacts(), id=params.get("contact_id", ""), user_id=params.get("user_id", ""))
    if contact is None:
        raise Fail("No such contact.")
    contacts().remove(contact)
    return ok(message="%s was removed from your emergency contacts." % contact["name"])


@route("member/add_contact")
def add_contact(params, files):
    if not find(db["riders"], id=params.get("user_id", "")):
        raise Fail("Unknown user.")
    contact = fill({"id": next_id(contacts()), "user_id": params["user_id"], "user_image": ""}, params, files)
    contacts().append(contact)
    return ok(message="%s was added to your emergency contacts." % contact["name"])


@route("member/edit_contact")
def edit_contact(params, files):
    contact = find(contacts(), id=params.get("contact_id", ""), user_id=params.get("user_id", ""))
    if contact is None:
        raise Fail("No such contact.")
    fill(contact, params, files)
    return ok(message="%s was updated." % contact["name"])
