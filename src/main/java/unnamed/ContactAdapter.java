/*
 * Builds RecyclerView rows for twenty contact-picking screens from one adapter class. Each
 * constructor overload fixes viewType from 0 to 19 by the type of the host activity, and every
 * other method switches on that number. onCreateViewHolder inflates the shared contact_item row
 * into the holder class for that viewType. onBindViewHolder casts that holder and the entry at the
 * position to the matching types, fills name and number, loads a photo for some variants, and
 * attaches a click listener that carries a numeric code. The adapter keeps two lists, allContacts
 * and displayedContacts; the constructor decides which one is the caller's list and which is a
 * copy, and getItemCount and onBindViewHolder read the same list for each viewType.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityM;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * viewType is final and set only by the constructors, so one instance serves a single screen
 * variant for its whole life. The switches in onCreateViewHolder and onBindViewHolder must list
 * the same cases. If they drift apart, a holder built for one case gets cast to another holder
 * class in onBindViewHolder and throws ClassCastException.
 */
public final class ContactAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The full entry list. The ArrayList overloads store the caller's list here by reference, so
     * the caller's later changes show up here; the List overloads store a fresh shallow copy
     * instead. ViewTypes 3, 4, 11, 12, 14, 15 and 16 count and bind from this list. The field is
     * public and not final, so code given the adapter can swap it.
     */
    public List allContacts;
    /**
     * ViewTypes 0 to 2, 5 to 10, 13, 17, 18 and 19 count and bind from this list. In the ArrayList
     * overloads it starts as a separate copy of allContacts, so it can shrink or be replaced while
     * allContacts stays whole; in the List overloads it is the caller's own list. After it
     * changes, RecyclerView must get a notify call to show the new size.
     */
    public List displayedContacts;
    /**
     * The screen that created this adapter, held through its BaseActivity type. No method in this
     * class reads it. It stays reachable through the adapter reference handed to ClickHandler3,
     * ClickDispatcher and ItemFilter.
     */
    public final BaseActivity host;
    /**
     * The screen variant, 0 to 19, chosen by which constructor overload ran. Only 19 reaches the
     * default branch of each switch.
     */
    public final int viewType;

    /**
     * Variant 0, for ContactPhotoActivity4. The caller's list becomes allContacts and
     * displayedContacts starts as a shallow copy. Removing rows from displayedContacts therefore
     * leaves allContacts intact, but both lists share the same entry objects.
     */
    public ContactAdapter(ContactPhotoActivity4 activity, ArrayList arrayList) {
        this.viewType = 0;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Sizes the same list that onBindViewHolder indexes for this viewType, so every position
     * RecyclerView asks to bind exists in that list, as long as the list only changes together
     * with a notify call. Example: a ContactSelectionActivityCall screen (11) built with five
     * entries reports 5 from allContacts, its constructor copy, even if the caller's list later
     * grows to six.
     */
    @Override
    public int getItemCount() {
        switch (this.viewType) {
            case 0:
                // Photo variants 0 to 2 count displayedContacts, the copy taken from the caller's
                // list.
                return this.displayedContacts.size();
            case 1:
                return this.displayedContacts.size();
            case 2:
                return this.displayedContacts.size();
            case 3:
                // Text-only variants 3 and 4 count allContacts, which for them is the
                // constructor's copy and not the caller's list.
                return this.allContacts.size();
            case 4:
                return this.allContacts.size();
            case 5:
                return this.displayedContacts.size();
            case 6:
                return this.displayedContacts.size();
            case 7:
                return this.displayedContacts.size();
            case 8:
                return this.displayedContacts.size();
            case 9:
                return this.displayedContacts.size();
            case 10:
                return this.displayedContacts.size();
            case 11:
                // Variants 11 and 12 also count the constructor copy held in allContacts.
                return this.allContacts.size();
            case 12:
                return this.allContacts.size();
            case 13:
                return this.displayedContacts.size();
            case 14:
                // Variants 14, 15 and 16 count allContacts as well, the same list their bind
                // branches read.
                return this.allContacts.size();
            case 15:
                return this.allContacts.size();
            case 16:
                return this.allContacts.size();
            case 17:
                return this.displayedContacts.size();
            case 18:
                return this.displayedContacts.size();
            default:
                // Only viewType 19 lands here, and it counts displayedContacts like the other
                // photo variants.
                return this.displayedContacts.size();
        }
    }

    /**
     * Builds a new ItemFilter on every call, passing this adapter and a mode number. For viewType
     * 0 to 16 the mode equals viewType. From 17 up it is one higher: MassageSelectAvtivity (17)
     * gets 18, TelegramChatOvalActivityR (18) gets 19 and WhatsappChatOvalActivityR (19) gets 20,
     * so this method never passes mode 17. Renumbering viewType means updating this table and
     * ItemFilter together.
     */
    @Override
    public Filter getFilter() {
        switch (this.viewType) {
            case 0:
                return new ItemFilter(this, 0);
            case 1:
                return new ItemFilter(this, 1);
            case 2:
                return new ItemFilter(this, 2);
            case 3:
                return new ItemFilter(this, 3);
            case 4:
                return new ItemFilter(this, 4);
            case 5:
                return new ItemFilter(this, 5);
            case 6:
                return new ItemFilter(this, 6);
            case 7:
                return new ItemFilter(this, 7);
            case 8:
                return new ItemFilter(this, 8);
            case 9:
                return new ItemFilter(this, 9);
            case 10:
                return new ItemFilter(this, 10);
            case 11:
                return new ItemFilter(this, 11);
            case 12:
                return new ItemFilter(this, 12);
            case 13:
                return new ItemFilter(this, 13);
            case 14:
                return new ItemFilter(this, 14);
            case 15:
                return new ItemFilter(this, 15);
            case 16:
                return new ItemFilter(this, 16);
            case 17:
                // The shift starts here: viewType 17 passes mode 18.
                return new ItemFilter(this, 18);
            case 18:
                return new ItemFilter(this, 19);
            default:
                // Reached only by viewType 19, which passes mode 20.
                return new ItemFilter(this, 20);
        }
    }

    /**
     * Every branch follows the same steps. It casts holder to the class onCreateViewHolder built
     * for this viewType, casts the entry to that screen's entry type, and sets title and subtitle.
     * Photo variants then load photoUri or fall back to R.drawable.ic_person. Text-only variants
     * (3, 4, 11, 12, 14, 15, 16) never touch the avatar view. Each bind sets a new click listener,
     * which replaces the one left from the row's previous use, so a recycled row never acts on a
     * stale entry.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0: {
                ContactPhotoActivity4ViewHolder contactPhotoActivity4ViewHolder = (ContactPhotoActivity4ViewHolder) holder;
                // The position indexes displayedContacts, the list getItemCount sized for this
                // case.
                ContactEntryPhoto4 contactEntryPhoto4 = (ContactEntryPhoto4) this.displayedContacts.get(position);
                contactPhotoActivity4ViewHolder.titleView.setText(contactEntryPhoto4.name);
                contactPhotoActivity4ViewHolder.subtitleView.setText(contactEntryPhoto4.number);
                String photoUri = contactEntryPhoto4.photoUri;
                AppCompatImageView imageView = contactPhotoActivity4ViewHolder.iconView;
                // The placeholder is set even when there is no photo, because a recycled row may
                // still show the previous contact's picture.
                if (photoUri != null) {
                    // Any exception from parsing the string or loading the image is caught. The
                    // row then shows the placeholder and the error is logged under this screen's
                    // tag, so one bad photo does not abort the bind.
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactPhotoActivity4", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // ClickHandler3 gets this adapter, the bound entry and a code. Across cases 0 to
                // 16 the code is viewType plus 5, so this case passes 5 and case 7 passes 12.
                contactPhotoActivity4ViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntryPhoto4, 5));
                return;
            }
            case 1: {
                ShapeableViewHolder shapeableViewHolder = (ShapeableViewHolder) holder;
                // Same flow as case 0, using ShapeableViewHolder and ContactEntryPhoto6 entries.
                ContactEntryPhoto6 contactEntryPhoto6 = (ContactEntryPhoto6) this.displayedContacts.get(position);
                shapeableViewHolder.titleView.setText(contactEntryPhoto6.name);
                shapeableViewHolder.subtitleView.setText(contactEntryPhoto6.number);
                String photoUri = contactEntryPhoto6.photoUri;
                AppCompatImageView imageView = shapeableViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactPhotoActivity6", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 6, which is viewType 1 plus 5.
                shapeableViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntryPhoto6, 6));
                return;
            }
            case 2: {
                ContactPhotoActivity6RViewHolder contactPhotoActivity6RViewHolder = (ContactPhotoActivity6RViewHolder) holder;
                // ContactEntryPhoto6R entries, read from displayedContacts.
                ContactEntryPhoto6R contactEntryPhoto6R = (ContactEntryPhoto6R) this.displayedContacts.get(position);
                contactPhotoActivity6RViewHolder.titleView.setText(contactEntryPhoto6R.name);
                contactPhotoActivity6RViewHolder.subtitleView.setText(contactEntryPhoto6R.number);
                String photoUri = contactEntryPhoto6R.photoUri;
                AppCompatImageView imageView = contactPhotoActivity6RViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactPhotoActivity6R", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 7 for viewType 2.
                contactPhotoActivity6RViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntryPhoto6R, 7));
                return;
            }
            case 3: {
                // A text-only variant whose holder keeps no avatar view, so only the two texts are
                // set. The entry comes from allContacts, the list getItemCount counts for this
                // case.
                ContactSelectionActivity2ViewHolder contactSelectionActivity2ViewHolder = (ContactSelectionActivity2ViewHolder) holder;
                ContactSelectionActivity2Item contactSelectionActivity2Item = (ContactSelectionActivity2Item) this.allContacts.get(position);
                contactSelectionActivity2ViewHolder.titleView.setText(contactSelectionActivity2Item.name);
                contactSelectionActivity2ViewHolder.subtitleView.setText(contactSelectionActivity2Item.number);
                // Code 8, which is viewType 3 plus 5.
                contactSelectionActivity2ViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactSelectionActivity2Item, 8));
                return;
            }
            case 4: {
                // Same as case 3, but for ContactSelectionActivity2RItem entries.
                ContactSelectionActivity2RViewHolder contactSelectionActivity2RViewHolder = (ContactSelectionActivity2RViewHolder) holder;
                ContactSelectionActivity2RItem contactSelectionActivity2RItem = (ContactSelectionActivity2RItem) this.allContacts.get(position);
                contactSelectionActivity2RViewHolder.titleView.setText(contactSelectionActivity2RItem.name);
                contactSelectionActivity2RViewHolder.subtitleView.setText(contactSelectionActivity2RItem.number);
                // Code 9 for viewType 4.
                contactSelectionActivity2RViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactSelectionActivity2RItem, 9));
                return;
            }
            case 5: {
                ContactSelectionActivity3ViewHolder contactSelectionActivity3ViewHolder = (ContactSelectionActivity3ViewHolder) holder;
                // Photo variant with ContactEntrySelection3 entries taken from displayedContacts.
                ContactEntrySelection3 contactEntrySelection3 = (ContactEntrySelection3) this.displayedContacts.get(position);
                contactSelectionActivity3ViewHolder.titleView.setText(contactEntrySelection3.name);
                contactSelectionActivity3ViewHolder.subtitleView.setText(contactEntrySelection3.number);
                String photoUri = contactEntrySelection3.photoUri;
                AppCompatImageView imageView = contactSelectionActivity3ViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity3", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 10 for viewType 5.
                contactSelectionActivity3ViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntrySelection3, 10));
                return;
            }
            case 6: {
                ContactSelectionActivity3RViewHolder contactSelectionActivity3RViewHolder = (ContactSelectionActivity3RViewHolder) holder;
                // ContactEntrySelection3R entries, with the same photo fallback and a log tag for
                // this screen.
                ContactEntrySelection3R contactEntrySelection3R = (ContactEntrySelection3R) this.displayedContacts.get(position);
                contactSelectionActivity3RViewHolder.titleView.setText(contactEntrySelection3R.name);
                contactSelectionActivity3RViewHolder.subtitleView.setText(contactEntrySelection3R.number);
                String photoUri = contactEntrySelection3R.photoUri;
                AppCompatImageView imageView = contactSelectionActivity3RViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity3R", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 11 for viewType 6. It goes to ClickHandler3, unlike the 11 passed to
                // ClickDispatcher in case 18.
                contactSelectionActivity3RViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntrySelection3R, 11));
                return;
            }
            case 7: {
                ContactSelectionActivity4ViewHolder contactSelectionActivity4ViewHolder = (ContactSelectionActivity4ViewHolder) holder;
                // The local keyedRecord holds a ContactEntrySelection4 read from
                // displayedContacts.
                ContactEntrySelection4 keyedRecord = (ContactEntrySelection4) this.displayedContacts.get(position);
                contactSelectionActivity4ViewHolder.titleView.setText(keyedRecord.name);
                contactSelectionActivity4ViewHolder.subtitleView.setText(keyedRecord.number);
                String photoUri = keyedRecord.photoUri;
                AppCompatImageView imageView = contactSelectionActivity4ViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity4", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 12 for viewType 7.
                contactSelectionActivity4ViewHolder.itemView.setOnClickListener(new ClickHandler3(this, keyedRecord, 12));
                return;
            }
            case 8: {
                ContactSelectionActivity4RViewHolder contactSelectionActivity4RViewHolder = (ContactSelectionActivity4RViewHolder) holder;
                // ContactEntrySelection4R entries, with the same photo handling as the other photo
                // variants.
                ContactEntrySelection4R contactEntrySelection4R = (ContactEntrySelection4R) this.displayedContacts.get(position);
                contactSelectionActivity4RViewHolder.titleView.setText(contactEntrySelection4R.name);
                contactSelectionActivity4RViewHolder.subtitleView.setText(contactEntrySelection4R.number);
                String photoUri = contactEntrySelection4R.photoUri;
                AppCompatImageView imageView = contactSelectionActivity4RViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity4R", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 13 for viewType 8.
                contactSelectionActivity4RViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntrySelection4R, 13));
                return;
            }
            case 9: {
                ContactSelectionActivity5ViewHolder contactSelectionActivity5ViewHolder = (ContactSelectionActivity5ViewHolder) holder;
                // ContactEntrySelection5 entries taken from displayedContacts.
                ContactEntrySelection5 contactEntrySelection5 = (ContactEntrySelection5) this.displayedContacts.get(position);
                contactSelectionActivity5ViewHolder.titleView.setText(contactEntrySelection5.name);
                contactSelectionActivity5ViewHolder.subtitleView.setText(contactEntrySelection5.number);
                String photoUri = contactEntrySelection5.photoUri;
                AppCompatImageView imageView = contactSelectionActivity5ViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity5", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 14 for viewType 9.
                contactSelectionActivity5ViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntrySelection5, 14));
                return;
            }
            case 10: {
                ContactSelectionActivity5RViewHolder contactSelectionActivity5RViewHolder = (ContactSelectionActivity5RViewHolder) holder;
                // ContactEntrySelection5R entries; the log tag names that screen.
                ContactEntrySelection5R contactEntrySelection5R = (ContactEntrySelection5R) this.displayedContacts.get(position);
                contactSelectionActivity5RViewHolder.titleView.setText(contactEntrySelection5R.name);
                contactSelectionActivity5RViewHolder.subtitleView.setText(contactEntrySelection5R.number);
                String photoUri = contactEntrySelection5R.photoUri;
                AppCompatImageView imageView = contactSelectionActivity5RViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivity5R", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 15 for viewType 10.
                contactSelectionActivity5RViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntrySelection5R, 15));
                return;
            }
            case 11: {
                ContactSelectionActivityCallViewHolder contactSelectionActivityCallViewHolder = (ContactSelectionActivityCallViewHolder) holder;
                // BookEntry entries taken from allContacts. This variant has no avatar handling.
                BookEntry bookEntry = (BookEntry) this.allContacts.get(position);
                contactSelectionActivityCallViewHolder.titleView.setText(bookEntry.name);
                contactSelectionActivityCallViewHolder.subtitleView.setText(bookEntry.number);
                // Code 16 for viewType 11.
                contactSelectionActivityCallViewHolder.itemView.setOnClickListener(new ClickHandler3(this, bookEntry, 16));
                return;
            }
            case 12: {
                ContactSelectionActivityCallRViewHolder contactSelectionActivityCallRViewHolder = (ContactSelectionActivityCallRViewHolder) holder;
                // ContactSelectionActivityCallRItem entries from allContacts, text only.
                ContactSelectionActivityCallRItem contactSelectionActivityCallRItem = (ContactSelectionActivityCallRItem) this.allContacts.get(position);
                contactSelectionActivityCallRViewHolder.titleView.setText(contactSelectionActivityCallRItem.name);
                contactSelectionActivityCallRViewHolder.subtitleView.setText(contactSelectionActivityCallRItem.number);
                // Code 17 for viewType 12.
                contactSelectionActivityCallRViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactSelectionActivityCallRItem, 17));
                return;
            }
            case 13: {
                ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
                // ContactEntryLong entries shown in a ThumbnailViewHolder, with photo fallback.
                ContactEntryLong contactEntryLong = (ContactEntryLong) this.displayedContacts.get(position);
                thumbnailViewHolder.titleView.setText(contactEntryLong.name);
                thumbnailViewHolder.subtitleView.setText(contactEntryLong.number);
                String photoUri = contactEntryLong.photoUri;
                AppCompatImageView imageView = thumbnailViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("ContactSelectionActivityLong", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Code 18 for viewType 13.
                thumbnailViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactEntryLong, 18));
                return;
            }
            case 14: {
                ContactSelectionActivityMViewHolder contactSelectionActivityMViewHolder = (ContactSelectionActivityMViewHolder) holder;
                // TextPair entries use key as the title and value as the subtitle instead of name
                // and number.
                TextPair textPair = (TextPair) this.allContacts.get(position);
                contactSelectionActivityMViewHolder.titleView.setText(textPair.key);
                contactSelectionActivityMViewHolder.subtitleView.setText(textPair.value);
                // Code 19 for viewType 14.
                contactSelectionActivityMViewHolder.itemView.setOnClickListener(new ClickHandler3(this, textPair, 19));
                return;
            }
            case 15: {
                ContactSelectionActivityMessageViewHolder contactSelectionActivityMessageViewHolder = (ContactSelectionActivityMessageViewHolder) holder;
                // ContactSelectionActivityMessageItem entries from allContacts, text only.
                ContactSelectionActivityMessageItem contactSelectionActivityMessageItem = (ContactSelectionActivityMessageItem) this.allContacts.get(position);
                contactSelectionActivityMessageViewHolder.titleView.setText(contactSelectionActivityMessageItem.name);
                contactSelectionActivityMessageViewHolder.subtitleView.setText(contactSelectionActivityMessageItem.number);
                // Code 20 for viewType 15.
                contactSelectionActivityMessageViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactSelectionActivityMessageItem, 20));
                return;
            }
            case 16: {
                ContactSelectionActivityMessageRViewHolder contactSelectionActivityMessageRViewHolder = (ContactSelectionActivityMessageRViewHolder) holder;
                // ContactSelectionActivityMessageRItem entries from allContacts, text only.
                ContactSelectionActivityMessageRItem contactSelectionActivityMessageRItem = (ContactSelectionActivityMessageRItem) this.allContacts.get(position);
                contactSelectionActivityMessageRViewHolder.titleView.setText(contactSelectionActivityMessageRItem.name);
                contactSelectionActivityMessageRViewHolder.subtitleView.setText(contactSelectionActivityMessageRItem.number);
                // Code 21 for viewType 16, the last case that follows the plus-5 rule.
                contactSelectionActivityMessageRViewHolder.itemView.setOnClickListener(new ClickHandler3(this, contactSelectionActivityMessageRItem, 21));
                return;
            }
            case 17: {
                MassageSelectViewHolder massageSelectViewHolder = (MassageSelectViewHolder) holder;
                // ImageEntry entries from displayedContacts, with photo fallback.
                ImageEntry imageEntry = (ImageEntry) this.displayedContacts.get(position);
                massageSelectViewHolder.titleView.setText(imageEntry.name);
                massageSelectViewHolder.subtitleView.setText(imageEntry.number);
                String photoUri = imageEntry.photoUri;
                AppCompatImageView imageView = massageSelectViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("MassageSelectAvtivity", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // This case breaks the plus-5 rule: viewType 17 passes code 27 to ClickHandler3.
                massageSelectViewHolder.itemView.setOnClickListener(new ClickHandler3(this, imageEntry, 27));
                return;
            }
            case 18: {
                TelegramChatOvalViewHolder telegramChatOvalViewHolder = (TelegramChatOvalViewHolder) holder;
                // DocumentEntry entries from displayedContacts, with photo fallback.
                DocumentEntry documentEntry = (DocumentEntry) this.displayedContacts.get(position);
                telegramChatOvalViewHolder.titleView.setText(documentEntry.name);
                telegramChatOvalViewHolder.subtitleView.setText(documentEntry.number);
                String photoUri = documentEntry.photoUri;
                AppCompatImageView imageView = telegramChatOvalViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("TelegramChatOvalActivityR", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // Uses ClickDispatcher instead of ClickHandler3, and its constructor takes the
                // code first: 11, then the adapter, then the entry.
                telegramChatOvalViewHolder.itemView.setOnClickListener(new ClickDispatcher(11, this, documentEntry));
                return;
            }
            default: {
                // Reached only by viewType 19. It binds ChannelEntry entries from
                // displayedContacts.
                WhatsappChatOvalViewHolder whatsappChatOvalViewHolder = (WhatsappChatOvalViewHolder) holder;
                ChannelEntry channelEntry = (ChannelEntry) this.displayedContacts.get(position);
                whatsappChatOvalViewHolder.titleView.setText(channelEntry.name);
                whatsappChatOvalViewHolder.subtitleView.setText(channelEntry.number);
                String photoUri = channelEntry.photoUri;
                AppCompatImageView imageView = whatsappChatOvalViewHolder.iconView;
                if (photoUri != null) {
                    try {
                        imageView.setImageURI(Uri.parse(photoUri));
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.ic_person);
                        Log.e("WhatsappChatOvalActivityR", "Error loading contact photo", e);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_person);
                }
                // ClickDispatcher with code 15, in the same argument order as case 18.
                whatsappChatOvalViewHolder.itemView.setOnClickListener(new ClickDispatcher(15, this, channelEntry));
                return;
            }
        }
    }

    /**
     * Picks the holder class from this.viewType and ignores itemViewType. RecyclerView's default
     * getItemViewType returns 0 for every position and this class defines no other, so one holder
     * class per adapter instance is enough. Every branch inflates R.layout.contact_item through
     * the same WidgetUtils.inflate call. The branches differ only in the holder class and in
     * whether the avatar view is stored.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemViewType) {
        switch (this.viewType) {
            case 0: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactPhotoActivity4ViewHolder holder = new ContactPhotoActivity4ViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // The avatar is cast to ShapeableImageView and stored in iconView, which
                // onBindViewHolder uses as an AppCompatImageView. That works because
                // ShapeableImageView extends AppCompatImageView.
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 1: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // Variant 1 uses ShapeableViewHolder. It fills the same three views as case 0.
                ShapeableViewHolder holder = new ShapeableViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 2: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // Holder for ContactPhotoActivity6R rows, with the avatar kept.
                ContactPhotoActivity6RViewHolder holder = new ContactPhotoActivity6RViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 3: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // A text-only holder: only the name and phone views are stored on it.
                ContactSelectionActivity2ViewHolder holder = new ContactSelectionActivity2ViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Looked up but not kept by this holder
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 4: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity2RViewHolder holder = new ContactSelectionActivity2RViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // The cast still runs here, so if the layout has an avatar_image view it must stay
                // a ShapeableImageView even for this text-only variant, or inflation ends in
                // ClassCastException.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 5: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // The photo variants 5 to 10 all store iconView, because their bind branches set
                // an image on it.
                ContactSelectionActivity3ViewHolder holder = new ContactSelectionActivity3ViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 6: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity3RViewHolder holder = new ContactSelectionActivity3RViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 7: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity4ViewHolder holder = new ContactSelectionActivity4ViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 8: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity4RViewHolder holder = new ContactSelectionActivity4RViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 9: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity5ViewHolder holder = new ContactSelectionActivity5ViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 10: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivity5RViewHolder holder = new ContactSelectionActivity5RViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 11: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivityCallViewHolder holder = new ContactSelectionActivityCallViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Text-only holder for the Call screen. The avatar cast runs as in case 4.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 12: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivityCallRViewHolder holder = new ContactSelectionActivityCallRViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Same as case 11, for the CallR screen.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 13: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // ThumbnailViewHolder keeps the avatar because case 13 binds a photo.
                ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 14: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivityMViewHolder holder = new ContactSelectionActivityMViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Text-only holder for the TextPair rows of viewType 14.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 15: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivityMessageViewHolder holder = new ContactSelectionActivityMessageViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Text-only holder for the Message screen.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 16: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                ContactSelectionActivityMessageRViewHolder holder = new ContactSelectionActivityMessageRViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                // Text-only holder for the MessageR screen.
                ShapeableImageView avatarImage = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 17: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // MassageSelectViewHolder keeps iconView for the ImageEntry photos.
                MassageSelectViewHolder holder = new MassageSelectViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            case 18: {
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                // TelegramChatOvalViewHolder keeps iconView for the DocumentEntry photos.
                TelegramChatOvalViewHolder holder = new TelegramChatOvalViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
            default: {
                // Serves viewType 19 only, building the holder that onBindViewHolder's default
                // branch casts to.
                View view = WidgetUtils.inflate(parent, R.layout.contact_item, parent, false);
                WhatsappChatOvalViewHolder holder = new WhatsappChatOvalViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.contact_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.contact_phone);
                holder.iconView = (ShapeableImageView) view.findViewById(R.id.avatar_image);
                return holder;
            }
        }
    }

    /**
     * Variant 1, for ContactPhotoActivity6. Lists are handled as in the ContactPhotoActivity4
     * overload: the caller's list is held and displayedContacts is a copy.
     */
    public ContactAdapter(ContactPhotoActivity6 activity, ArrayList arrayList) {
        this.viewType = 1;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 2, for ContactPhotoActivity6R, with the same list handling.
     */
    public ContactAdapter(ContactPhotoActivity6R activity, ArrayList arrayList) {
        this.viewType = 2;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * List overload, variant 3. The caller's list becomes displayedContacts and allContacts is a
     * copy taken now. This variant counts and binds from allContacts, so items the caller later
     * adds to its own list stay hidden until allContacts is replaced and RecyclerView is notified.
     */
    public ContactAdapter(ContactSelectionActivity2 activity, List list) {
        this.viewType = 3;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 4, with the same split as variant 3: the caller's list is displayedContacts and the
     * copy is allContacts.
     */
    public ContactAdapter(ContactSelectionActivity2R activity, List list) {
        this.viewType = 4;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 5, an ArrayList overload, so the caller's list is allContacts and the copy is
     * displayedContacts.
     */
    public ContactAdapter(ContactSelectionActivity3 activity, ArrayList arrayList) {
        this.viewType = 5;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 6, with the same list handling as variant 5.
     */
    public ContactAdapter(ContactSelectionActivity3R activity, ArrayList arrayList) {
        this.viewType = 6;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 7, for ContactSelectionActivity4; the caller's list is allContacts.
     */
    public ContactAdapter(ContactSelectionActivity4 activity, ArrayList arrayList) {
        this.viewType = 7;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 8, for ContactSelectionActivity4R, handling lists as variant 7 does.
     */
    public ContactAdapter(ContactSelectionActivity4R activity, ArrayList arrayList) {
        this.viewType = 8;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 9, for ContactSelectionActivity5; displayedContacts starts as a copy.
     */
    public ContactAdapter(ContactSelectionActivity5 activity, ArrayList arrayList) {
        this.viewType = 9;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 10, for ContactSelectionActivity5R, handling lists as variant 9 does.
     */
    public ContactAdapter(ContactSelectionActivity5R activity, ArrayList arrayList) {
        this.viewType = 10;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 11, a List overload: the snapshot in allContacts is what gets counted and bound.
     */
    public ContactAdapter(ContactSelectionActivityCall activity, List list) {
        this.viewType = 11;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 12, with the same snapshot handling as variant 11.
     */
    public ContactAdapter(ContactSelectionActivityCallR activity, List list) {
        this.viewType = 12;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 13, for ContactSelectionActivityLong; the caller's list is allContacts.
     */
    public ContactAdapter(ContactSelectionActivityLong activity, ArrayList arrayList) {
        this.viewType = 13;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 14, whose entries are TextPair objects; allContacts is the constructor copy.
     */
    public ContactAdapter(ContactSelectionActivityM activity, List list) {
        this.viewType = 14;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 15, a List overload with the copy held in allContacts.
     */
    public ContactAdapter(ContactSelectionActivityMessage activity, List list) {
        this.viewType = 15;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 16, the last List overload, handled like variant 15.
     */
    public ContactAdapter(ContactSelectionActivityMessageR activity, List list) {
        this.viewType = 16;
        this.host = activity;
        this.displayedContacts = list;
        this.allContacts = new ArrayList(list);
    }

    /**
     * Variant 17, for MassageSelectAvtivity. ItemFilter receives mode 18 for it.
     */
    public ContactAdapter(MassageSelectAvtivity activity, ArrayList arrayList) {
        this.viewType = 17;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 18, for TelegramChatOvalActivityR, whose rows click through ClickDispatcher with
     * code 11.
     */
    public ContactAdapter(TelegramChatOvalActivityR activity, ArrayList arrayList) {
        this.viewType = 18;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }

    /**
     * Variant 19, the only one served by the default branch of every switch, with ItemFilter mode
     * 20.
     */
    public ContactAdapter(WhatsappChatOvalActivityR activity, ArrayList arrayList) {
        this.viewType = 19;
        this.host = activity;
        this.allContacts = arrayList;
        this.displayedContacts = new ArrayList(arrayList);
    }
}
