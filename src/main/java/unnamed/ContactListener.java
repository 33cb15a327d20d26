/*
 * Callback that hands over the loaded list of contacts.
 */
package unnamed;

import com.meldevex.mp3cutter.ringtonemaker.model.ContactModel;

import java.util.ArrayList;

public interface ContactListener {
    void onContactsLoaded(ArrayList<ContactModel> contactList);
}
