/*
 * Drives the contact screen under Robolectric: each test gets a freshly built activity, reads the
 * visibility and text of its views, then clicks rows or menu items and reads the intent that the
 * shadow activity recorded as started. Assertions pin exact strings and intent extras, so a change
 * to the contact data the screen shows means changing these expected values too.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Rebuilt before every test, so clicks and started intents recorded in one test never carry
     * into the next.
     */
    private Contact_1587552097_9fff1db9ee contact;

    @Before
    public void open() {
        // setup() runs create, start, postCreate, resume and visible, so views are inflated and
        // click listeners are bound before any test touches them.
        contact = Robolectric.buildActivity(Contact_1587552097_9fff1db9ee.class).setup().get();
    }

    /**
     * Yields VISIBLE, INVISIBLE or GONE; an id missing from the layout makes findViewById return
     * null and this throws NullPointerException.
     */
    private int visibility(int id) {
        return contact.findViewById(id).getVisibility();
    }

    private Intent tap(int id) {
        contact.findViewById(id).performClick();
        // getNextStartedActivity removes and returns the oldest unread started intent, or null if
        // none, so taps must be read back in the order they were made.
        return shadowOf(contact).getNextStartedActivity();
    }

    /** Set strings show their rows and separators, empty ones stay hidden. */
    @Test
    public void showsSetRowsAndHidesEmptyOnes() {
        assertEquals("Example Company", ((TextView) contact.findViewById(R.id.title)).getText().toString());
        // Separators and the first phone's icon are checked along with the rows, because they are
        // shown only next to rows that have data.
        for (int id : new int[] {R.id.phone1Layout, R.id.phone3Layout, R.id.emailLayout, R.id.websiteLayout,
                R.id.addressLayout, R.id.description, R.id.phoneSeparator, R.id.emailSeparator,
                R.id.websiteSeparator, R.id.descriptionSeparator, R.id.phone1Icon}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals(View.GONE, visibility(R.id.phone2Layout));
        assertEquals(View.GONE, visibility(R.id.phone4Layout));
        // Passes for both INVISIBLE and GONE; only the third phone's icon is required not to show.
        assertNotEquals(View.VISIBLE, visibility(R.id.phone3Icon));
        assertEquals("Reception", ((TextView) contact.findViewById(R.id.phone3Label)).getText().toString());
        assertEquals("1 Example Street\nSpringfield", ((TextView) contact.findViewById(R.id.addressText)).getText().toString());
    }

    /** Each row's tap sends its intent; a link no app can open gives a toast. */
    @Test
    public void tapsSendTheirIntents() {
        Intent dial = tap(R.id.phone3Layout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: Uri string comes back percent-encoded, so %20 is turned back into a space and
        // %2B into a plus before comparing.
        assertEquals("tel:+1 555 0142", dial.getData().toString().replace("%20", " ").replace("%2B", "+"));
        Intent mail = tap(R.id.emailLayout);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getData().toString().replace("%40", "@"));
        assertEquals("https://www.example.com/", tap(R.id.websiteLayout).getData().toString());
        // Compared raw, so the space in the label must stay encoded as %20.
        assertEquals("geo:40.7128,-74.0060?q=40.7128,-74.0060(Example%20Company)", tap(R.id.addressLayout).getData().toString());

        // From here on, startActivity throws ActivityNotFoundException when no activity resolves
        // the intent, so the next click must end in the toast instead of a started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.findViewById(R.id.websiteLayout).performClick();
        assertEquals(contact.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    /** Add contact sends the insert intent with name, company, phones with types, email and postal address. */
    @Test
    public void addContactSendsInsertIntent() {
        // clickMenuItem sends the item with this id to onOptionsItemSelected, the same path a real
        // options-menu tap takes.
        shadowOf(contact).clickMenuItem(R.id.add_contact);
        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Contact", insert.getStringExtra(Insert.NAME));
        assertEquals("Contact", insert.getStringExtra(Insert.COMPANY));
        assertEquals("+1 555 0100", insert.getStringExtra(Insert.PHONE));
        // A default of -1 makes a missing type extra fail, rather than match a constant that
        // happens to equal the default.
        assertEquals(CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra(Insert.PHONE_TYPE, -1));
        assertEquals("+1 555 0142", insert.getStringExtra(Insert.SECONDARY_PHONE));
        // The secondary type is read as a String label, not as an int constant like the first
        // phone's type.
        assertEquals("Reception", insert.getStringExtra(Insert.SECONDARY_PHONE_TYPE));
        // Only two phones are sent, so no tertiary phone extra may be present.
        assertFalse(insert.hasExtra(Insert.TERTIARY_PHONE));
        assertEquals("info@example.com", insert.getStringExtra(Insert.EMAIL));
        assertEquals(CommonDataKinds.Email.TYPE_WORK, insert.getIntExtra(Insert.EMAIL_TYPE, -1));
        assertEquals("1 Example Street\nSpringfield", insert.getStringExtra(Insert.POSTAL));
        assertEquals(CommonDataKinds.StructuredPostal.TYPE_WORK, insert.getIntExtra(Insert.POSTAL_TYPE, -1));
    }
}
