/*
 * Shows a contact screen whose content comes entirely from string resources: a title, up to four
 * phone numbers, an email address, a website, a postal address and a description. Each non-empty
 * value makes its row visible and tappable, and a tap hands the value to an IntentUtils helper to
 * dial, compose mail, open the URL or show a map. The toolbar colour callback tints the row icons,
 * and separators appear only between groups that both have content. An options menu item reads the
 * same resources again and builds an insert-contact intent, fitting at most three phone numbers
 * into the primary, secondary and tertiary phone slots. A content ad banner is loaded in onCreate
 * and again in onDelayedAdLoad.
 */
package com.ixlerel.dev483454.app692244;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact_1587552097_9fff1db9ee extends AndromoActivity {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable is
     * its only use here.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means the app id has not been resolved yet; onCreate fills it in once through AppHelper.
     */
    int appId = -1;

    /**
     * Steps through the insert-intent phone slots: "" gives PHONE, PHONE gives SECONDARY_PHONE,
     * and SECONDARY_PHONE gives TERTIARY_PHONE. Any other input, TERTIARY_PHONE included, also
     * gives TERTIARY_PHONE, so a fourth call would write over the third number;
     * onOptionsItemSelected caps the count at three to avoid this.
     */
    private static String nextPhoneKey(String lastPhoneKey) {
        if (lastPhoneKey.equals("")) {
            return ContactsContract.Intents.Insert.PHONE;
        } else if (lastPhoneKey.equals(ContactsContract.Intents.Insert.PHONE)) {
            return ContactsContract.Intents.Insert.SECONDARY_PHONE;
        } else if (lastPhoneKey.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE)) {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE;
        }
        return ContactsContract.Intents.Insert.TERTIARY_PHONE;
    }

    /**
     * Mirrors nextPhoneKey for the type slots and must be advanced in step with it, so that each
     * number and its type end up in matching slots (PHONE with PHONE_TYPE, and so on).
     */
    private static String nextPhoneTypeKey(String lastPhoneTypeKey) {
        if (lastPhoneTypeKey.equals("")) {
            return ContactsContract.Intents.Insert.PHONE_TYPE;
        } else if (lastPhoneTypeKey.equals(ContactsContract.Intents.Insert.PHONE_TYPE)) {
            return ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
        } else if (lastPhoneTypeKey.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE)) {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
        }
        return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
    }

    private int cachedIndex = -1;

    /**
     * Holds the add-contact item once onCreateOptionsMenu has run; it stays null before that.
     */
    private MenuItem addContactItem;

    @Override
    public String[] getParentClassNamesArray() {
        // The names of the possible parent activities come from an array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.contact_us_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the fixed "material" argument to the shared static checker.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTitleTextColor) {
        final int iconSwatchColor = swatchColor;
        // A swatch colour of 0 is treated as no colour, so the icons keep their default tint.
        // SRC_IN swaps each icon's colour for the swatch while keeping its alpha shape. Every
        // lookup is null-checked, so a layout without one of these views does not crash.
        if (swatchColor != 0) {
            ImageView contactPhone1Icon = findViewById(R.id.phone1Icon);
            if (contactPhone1Icon != null) {
                contactPhone1Icon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactPhone2Icon = findViewById(R.id.phone2Icon);
            if (contactPhone2Icon != null) {
                contactPhone2Icon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactPhone3Icon = findViewById(R.id.phone3Icon);
            if (contactPhone3Icon != null) {
                contactPhone3Icon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactPhone4Icon = findViewById(R.id.phone4Icon);
            if (contactPhone4Icon != null) {
                contactPhone4Icon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactEmailIcon = findViewById(R.id.emailIcon);
            if (contactEmailIcon != null) {
                contactEmailIcon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactWebsiteIcon = findViewById(R.id.websiteIcon);
            if (contactWebsiteIcon != null) {
                contactWebsiteIcon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView contactAddressIcon = findViewById(R.id.addressIcon);
            if (contactAddressIcon != null) {
                contactAddressIcon.setColorFilter(iconSwatchColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Contact_1587552097_9fff1db9ee_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Contact";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int phoneTypeFromLabel(String phoneLabel) {
        // Compares the label against the localized label strings, so a translated resource still
        // maps to the right type. Example: a label equal to contact_us_phone_label_fax gives
        // TYPE_FAX_WORK.
        if (phoneLabel.equals(getString(R.string.contact_us_phone_label_work))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (phoneLabel.equals(getString(R.string.contact_us_phone_label_home))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (phoneLabel.equals(getString(R.string.contact_us_phone_label_mobile))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (phoneLabel.equals(getString(R.string.contact_us_phone_label_fax))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        }
        // An empty label defaults to a work number.
        if (phoneLabel.equals("")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        // Any other label returns 0, which the caller reads as a custom label and sends the label
        // text instead of a type constant.
        return 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check means the app id is looked up only while it still holds its -1 default.
        if (appId == -1) {
            appId = AppHelper.getAppId(this);
        }

        setToolbarTitle(R.string.Contact_1587552097_9fff1db9ee_activity_title);

        String contactTitle = getString(R.string.Contact_1587552097_9fff1db9ee_title);
        // With an empty title the title view is not touched, so it keeps whatever visibility the
        // layout gives it.
        if (!contactTitle.equals("")) {
            TextView titleTextView = findViewById(R.id.title);
            if (titleTextView != null) {
                titleTextView.setText(contactTitle);
                titleTextView.setVisibility(View.VISIBLE);
            }
        }

        // Each field is read once, and its "has" flag (non-empty) decides below whether the row is
        // shown, which separators appear and what the description separator depends on.
        final String contactPhone1 = getString(R.string.Contact_1587552097_9fff1db9ee_phone1);
        final boolean hasContactPhone1 = !contactPhone1.equals("");
        final String contactPhone2 = getString(R.string.Contact_1587552097_9fff1db9ee_phone2);
        final boolean hasContactPhone2 = !contactPhone2.equals("");
        final String contactPhone3 = getString(R.string.Contact_1587552097_9fff1db9ee_phone3);
        final boolean hasContactPhone3 = !contactPhone3.equals("");
        final String contactPhone4 = getString(R.string.Contact_1587552097_9fff1db9ee_phone4);
        final boolean hasContactPhone4 = !contactPhone4.equals("");
        final String contactEmail = getString(R.string.Contact_1587552097_9fff1db9ee_email);
        final boolean hasContactEmail = !contactEmail.equals("");
        final String contactWebsiteUrl = getString(R.string.Contact_1587552097_9fff1db9ee_website_url);
        final boolean hasContactWebsiteUrl = !contactWebsiteUrl.equals("");
        final String contactAddressText = getString(R.string.Contact_1587552097_9fff1db9ee_address_text);
        final boolean hasContactAddressText = !contactAddressText.equals("");
        // The title doubles as the map pin label for the address row.
        final String contactAddressLabel = contactTitle;
        final String contactDescription = getString(R.string.Contact_1587552097_9fff1db9ee_description);
        final boolean hasContactDescription = !contactDescription.equals("");

        if (hasContactPhone1) {
            RelativeLayout phone1Layout = findViewById(R.id.phone1Layout);
            TextView phone1TextView = findViewById(R.id.phone1);
            TextView phone1LabelTextView = findViewById(R.id.phone1Label);
            findViewById(R.id.phone1Icon);
            if (phone1Layout != null) {
                phone1Layout.setVisibility(View.VISIBLE);
                if (phone1TextView != null) {
                    phone1TextView.setText(contactPhone1);
                }
                // The label is read only when the row exists and is shown; it is displayed as
                // given, unlike the menu handler, which maps it to a phone type.
                final String contactPhone1Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone1_label);
                if (phone1LabelTextView != null) {
                    phone1LabelTextView.setText(contactPhone1Label);
                }
                // The anonymous listener captures the final contactPhone1, so the number dialled
                // is the one read during onCreate.
                phone1Layout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        IntentUtils.dialPhone(Contact_1587552097_9fff1db9ee.this, contactPhone1);
                    }
                });
            }
        }

        if (hasContactPhone2) {
            RelativeLayout phone2Layout = findViewById(R.id.phone2Layout);
            TextView phone2TextView = findViewById(R.id.phone2);
            TextView phone2LabelTextView = findViewById(R.id.phone2Label);
            ImageView phone2Icon = findViewById(R.id.phone2Icon);
            if (phone2Layout != null) {
                phone2Layout.setVisibility(View.VISIBLE);
                if (phone2TextView != null) {
                    phone2TextView.setText(contactPhone2);
                }
                final String contactPhone2Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone2_label);
                if (phone2LabelTextView != null) {
                    phone2LabelTextView.setText(contactPhone2Label);
                }
                if (phone2Icon != null) {
                    // Phone 2's icon is made visible only when phone 1 is empty, so only the first
                    // filled phone row gets an icon.
                    if (!hasContactPhone1) {
                        phone2Icon.setVisibility(View.VISIBLE);
                    }
                }
                phone2Layout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        IntentUtils.dialPhone(Contact_1587552097_9fff1db9ee.this, contactPhone2);
                    }
                });
            }
        }

        if (hasContactPhone3) {
            RelativeLayout phone3Layout = findViewById(R.id.phone3Layout);
            TextView phone3TextView = findViewById(R.id.phone3);
            TextView phone3LabelTextView = findViewById(R.id.phone3Label);
            ImageView phone3Icon = findViewById(R.id.phone3Icon);
            if (phone3Layout != null) {
                phone3Layout.setVisibility(View.VISIBLE);
                if (phone3TextView != null) {
                    phone3TextView.setText(contactPhone3);
                }
                final String contactPhone3Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone3_label);
                if (phone3LabelTextView != null) {
                    phone3LabelTextView.setText(contactPhone3Label);
                }
                if (phone3Icon != null) {
                    // Visible only when phones 1 and 2 are both empty. Example: with phones 3 and
                    // 4 set, phone 3 shows the icon and phone 4 does not.
                    if (!hasContactPhone1 && !hasContactPhone2) {
                        phone3Icon.setVisibility(View.VISIBLE);
                    }
                }
                phone3Layout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        IntentUtils.dialPhone(Contact_1587552097_9fff1db9ee.this, contactPhone3);
                    }
                });
            }
        }

        if (hasContactPhone4) {
            RelativeLayout phone4Layout = findViewById(R.id.phone4Layout);
            TextView phone4TextView = findViewById(R.id.phone4);
            TextView phone4LabelTextView = findViewById(R.id.phone4Label);
            ImageView phone4Icon = findViewById(R.id.phone4Icon);
            if (phone4Layout != null) {
                phone4Layout.setVisibility(View.VISIBLE);
                if (phone4TextView != null) {
                    phone4TextView.setText(contactPhone4);
                }
                final String contactPhone4Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone4_label);
                if (phone4LabelTextView != null) {
                    phone4LabelTextView.setText(contactPhone4Label);
                }
                if (phone4Icon != null) {
                    // Phone 4 shows its icon only when it is the sole phone number configured.
                    if (!hasContactPhone1 && !hasContactPhone2 && !hasContactPhone3) {
                        phone4Icon.setVisibility(View.VISIBLE);
                    }
                }
                phone4Layout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        IntentUtils.dialPhone(Contact_1587552097_9fff1db9ee.this, contactPhone4);
                    }
                });
            }
        }

        // The phone separator needs at least one phone and at least one of email, website or
        // address below it; a description alone does not count, because it has its own separator.
        if (hasContactPhone1 || hasContactPhone2 || hasContactPhone3 || hasContactPhone4) {
            if (hasContactEmail || hasContactWebsiteUrl || hasContactAddressText) {
                View phoneSeparator = findViewById(R.id.phoneSeparator);
                if (phoneSeparator != null) {
                    phoneSeparator.setVisibility(View.VISIBLE);
                }
            }
        }

        if (hasContactEmail) {
            RelativeLayout emailLayout = findViewById(R.id.emailLayout);
            TextView emailTextView = findViewById(R.id.email);
            findViewById(R.id.emailIcon);
            if (emailLayout != null) {
                emailLayout.setVisibility(View.VISIBLE);
                if (emailTextView != null) {
                    emailTextView.setText(contactEmail);
                }
                emailLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        IntentUtils.sendEmail(Contact_1587552097_9fff1db9ee.this, contactEmail, "", "");
                    }
                });

                // The email separator appears only if a website or address row follows, so no
                // separator ends the list.
                if (hasContactWebsiteUrl || hasContactAddressText) {
                    View emailSeparator = findViewById(R.id.emailSeparator);
                    if (emailSeparator != null) {
                        emailSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (hasContactWebsiteUrl) {
            RelativeLayout websiteLayout = findViewById(R.id.websiteLayout);
            TextView websiteTextView = findViewById(R.id.website);
            findViewById(R.id.websiteIcon);
            if (websiteLayout != null) {
                websiteLayout.setVisibility(View.VISIBLE);
                if (websiteTextView != null) {
                    websiteTextView.setText(contactWebsiteUrl);
                }
                websiteLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // openUrl can throw ActivityNotFoundException when no installed app
                        // handles the URL; catching it shows a short toast instead of crashing the
                        // activity.
                        try {
                            IntentUtils.openUrl(Contact_1587552097_9fff1db9ee.this, contactWebsiteUrl);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(Contact_1587552097_9fff1db9ee.this, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The website separator depends only on the address, the one row that can follow
                // it.
                if (hasContactAddressText) {
                    View websiteSeparator = findViewById(R.id.websiteSeparator);
                    if (websiteSeparator != null) {
                        websiteSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (hasContactAddressText) {
            RelativeLayout addressLayout = findViewById(R.id.addressLayout);
            TextView addressTextTextView = findViewById(R.id.addressText);
            findViewById(R.id.addressIcon);
            if (addressLayout != null) {
                addressLayout.setVisibility(View.VISIBLE);
                if (addressTextTextView != null) {
                    // The address string may hold HTML markup, so it is rendered through
                    // Html.fromHtml, not shown as raw text.
                    addressTextTextView.setText(Html.fromHtml(contactAddressText));
                }
                // Read once here and captured by the listener; an empty value means no coordinates
                // are set.
                final String coordinates = getString(R.string.Contact_1587552097_9fff1db9ee_address_coordinates);
                addressLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        String label = contactAddressLabel;
                        // When the title is empty, the map label falls back to the address with
                        // its HTML stripped.
                        if (contactAddressLabel.equals("")) {
                            label = Html.fromHtml(contactAddressText).toString();
                        }
                        // Coordinates take precedence; the plain-text address is used for the map
                        // only when no coordinates are configured.
                        if (!coordinates.equals("")) {
                            IntentUtils.showMapAtCoordinates(Contact_1587552097_9fff1db9ee.this, coordinates, label);
                        } else {
                            IntentUtils.showMapAtAddress(Contact_1587552097_9fff1db9ee.this, Html.fromHtml(contactAddressText).toString(), label);
                        }
                    }
                });
            }
        }

        if (hasContactDescription) {
            TextView descriptionTextView = findViewById(R.id.description);
            View descriptionSeparator = findViewById(R.id.descriptionSeparator);
            // The description separator shows when any other row is present, so a description
            // standing alone has no divider above it.
            if (hasContactPhone1 || hasContactPhone2 || hasContactPhone3 || hasContactPhone4 || hasContactEmail || hasContactWebsiteUrl || hasContactAddressText) {
                if (descriptionSeparator != null) {
                    descriptionSeparator.setVisibility(View.VISIBLE);
                }
            }
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.VISIBLE);
                // The description is also HTML and is rendered the same way as the address.
                descriptionTextView.setText(Html.fromHtml(contactDescription));
            }
        }

        // Loads the content-placement banner into the layout's ad container; onDelayedAdLoad
        // repeats the same call.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        // The superclass handling runs first, then the same content banner load as in onCreate.
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; nothing extra is released here.
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_us_options_menu, menu);
        // Keeps a reference to the add-contact item for later use.
        addContactItem = menu.findItem(R.id.add_contact);
        // Returning the superclass result lets the base class add its own items and decide whether
        // the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles menu item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.add_contact) {
            // Counts only phones 1 to 3; the phone 4 branch checks the count but never increments
            // it.
            int phoneNumbers = 0;
            String phoneKey = "";
            String phoneTypeKey = "";
            // Insert.ACTION on the contacts URI opens the contacts app's new-contact form,
            // prefilled from the extras added below.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);

            // The activity title supplies both the contact name and the company; if it is empty,
            // neither extra is added.
            String contactName = getString(R.string.Contact_1587552097_9fff1db9ee_activity_title);
            if (!contactName.equals("")) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactName);
            }

            int phoneTypeValue;

            final String contactPhone1 = getString(R.string.Contact_1587552097_9fff1db9ee_phone1);
            if (!contactPhone1.equals("")) {
                final String contactPhone1Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone1_label);
                phoneNumbers++;
                // Key and type key advance together from "" so each filled number takes the next
                // free slot. Example: phone 1 empty and phone 2 set puts phone 2 in PHONE and
                // PHONE_TYPE.
                phoneKey = nextPhoneKey(phoneKey);
                phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                intent.putExtra(phoneKey, contactPhone1);
                phoneTypeValue = phoneTypeFromLabel(contactPhone1Label);
                // A non-zero value is a standard type constant; 0 means the label is custom and is
                // passed as a string type.
                if (phoneTypeValue != 0) {
                    intent.putExtra(phoneTypeKey, phoneTypeValue);
                } else {
                    intent.putExtra(phoneTypeKey, contactPhone1Label);
                }
            }

            final String contactPhone2 = getString(R.string.Contact_1587552097_9fff1db9ee_phone2);
            if (!contactPhone2.equals("")) {
                final String contactPhone2Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone2_label);
                phoneNumbers++;
                // Uses the same slot steps as phone 1, so a filled phone 2 lands in the primary
                // slot if phone 1 was empty.
                phoneKey = nextPhoneKey(phoneKey);
                phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                intent.putExtra(phoneKey, contactPhone2);
                phoneTypeValue = phoneTypeFromLabel(contactPhone2Label);
                if (phoneTypeValue != 0) {
                    intent.putExtra(phoneTypeKey, phoneTypeValue);
                } else {
                    intent.putExtra(phoneTypeKey, contactPhone2Label);
                }
            }

            final String contactPhone3 = getString(R.string.Contact_1587552097_9fff1db9ee_phone3);
            if (!contactPhone3.equals("")) {
                final String contactPhone3Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone3_label);
                phoneNumbers++;
                phoneKey = nextPhoneKey(phoneKey);
                phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                intent.putExtra(phoneKey, contactPhone3);
                phoneTypeValue = phoneTypeFromLabel(contactPhone3Label);
                if (phoneTypeValue != 0) {
                    intent.putExtra(phoneTypeKey, phoneTypeValue);
                } else {
                    intent.putExtra(phoneTypeKey, contactPhone3Label);
                }
            }

            // The intent has only three phone slots. Phone 4 is added only if fewer than three of
            // phones 1 to 3 were filled. Example: phones 2, 3 and 4 set gives a count of 2, so
            // phone 4 takes TERTIARY_PHONE; all four set gives a count of 3, so phone 4 is left
            // out.
            if (phoneNumbers < 3) {
                final String contactPhone4 = getString(R.string.Contact_1587552097_9fff1db9ee_phone4);
                if (!contactPhone4.equals("")) {
                    final String contactPhone4Label = getString(R.string.Contact_1587552097_9fff1db9ee_phone4_label);
                    phoneKey = nextPhoneKey(phoneKey);
                    phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                    intent.putExtra(phoneKey, contactPhone4);
                    phoneTypeValue = phoneTypeFromLabel(contactPhone4Label);
                    if (phoneTypeValue != 0) {
                        intent.putExtra(phoneTypeKey, phoneTypeValue);
                    } else {
                        intent.putExtra(phoneTypeKey, contactPhone4Label);
                    }
                }
            }

            String contactEmail = getString(R.string.Contact_1587552097_9fff1db9ee_email);
            if (!contactEmail.equals("")) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEmail);
                // The email is always typed as a work address.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            }

            String contactAddress = getString(R.string.Contact_1587552097_9fff1db9ee_address_text);
            if (!contactAddress.equals("")) {
                // HTML markup is stripped so the contacts app gets a plain-text postal address,
                // which is always typed as work.
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(contactAddress).toString());
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            }

            // Without a contacts app able to handle the insert action, startActivity throws
            // ActivityNotFoundException, and a toast is shown instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the add-contact selection as handled, whether or not the
            // contacts app opened.
            return true;
        } else {
            // All other items, such as toolbar navigation, go to the base class.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // This and the other lifecycle overrides below only defer to the base class and add no
        // behaviour of their own.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
