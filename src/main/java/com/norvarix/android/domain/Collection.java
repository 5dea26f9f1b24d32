/*
 * Decodes an ordered list of Locatable items, which may include Gap placeholders, plus a total
 * count, and updates that list asynchronously. expandGap loads a gap's contents resource; on
 * success GapLocatableResourceHandler replaces the gap in place with the loaded items under the
 * collection's lock and reports through the GapExpansionHandler. refresh reloads this collection's
 * own resource, swaps in the new items and reports through the RefreshHandler. Each handler binds
 * to the first collection it is used with and runs callbacks at once on its looper thread,
 * otherwise posting a Message; setGapExpansionHandler must precede expandGap.
 */
package com.norvarix.android.domain;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.utility.NullFuture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The <code>Collection</code> encapsulates a contiguous set of <code>Locatable<code/>s.  If the complete
 * collection has not yet been loaded, it may contain <code>Gap</code>s (also <code>Locatable</code>s), representing incomplete data.
 */
public class Collection extends Locatable {

    /**
     * Lets generic decoding code build a Collection through the TypeDecoder interface.
     */
    public static class Builder implements TypeDecoder<Collection> {

        @Override
        public Collection decode(Decoder decoder) throws DecodingException {
            return new Collection(decoder);
        }

    }

    /**
     * An abstract definition of a <code>Handler</code> to-be notified on completition of an asynchronous
     * operation to refresh a <code>Collection</code> of its contents.
     */
    public abstract static class RefreshHandler extends Handler {

        /**
         * Message codes for the two outcomes; handleMessage dispatches on them and ignores any
         * other value.
         */
        public static int WHAT_REFRESHED = 0;
        public static int WHAT_REFRESH_ERROR = 1;

        /**
         * Set by refresh to the first Collection this handler serves; a later refresh on a
         * different collection throws IllegalStateException.
         */
        private Collection collection = null;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_REFRESHED) {
                onCollectionRefreshed();
            } else if (msg.what == WHAT_REFRESH_ERROR) {
                onCollectionRefreshError((Exception) msg.obj);
            }

        }

        protected abstract void onCollectionRefreshed();

        protected abstract void onCollectionRefreshError(Exception e);

        public Collection getCollection() {
            return collection;
        }

        /**
         * When the caller is already on this handler's looper thread, dispatchMessage runs the
         * callback synchronously before returning; from any other thread the message is queued and
         * the callback runs later on the looper.
         */
        public void postCollectionRefreshed() {
            Message message = obtainMessage(WHAT_REFRESHED);
            if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
                dispatchMessage(message);
            } else {
                sendMessage(message);
            }
        }

        public void postCollectionRefreshError(Exception e) {
            Message message = obtainMessage(WHAT_REFRESH_ERROR, e);
            if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
                dispatchMessage(message);
            } else {
                sendMessage(message);
            }
        }

    }

    /**
     * Holds the collection only weakly, so a pending load does not keep it reachable; if it has
     * been collected by the time the load finishes, the result is dropped.
     */
    private static class GapLocatableResourceHandler extends LocatableResourceHandler<Collection> {

        private final WeakReference<Collection> collectionReference;
        private final Gap gap;

        public GapLocatableResourceHandler(Collection collection, Gap gap) {
            this.collectionReference = new WeakReference<Collection>(collection);
            this.gap = gap;
        }

        @Override
        protected void onSuccess(Collection container) {
            final Collection collection = collectionReference.get();
            if (collection != null) {
                synchronized (collection) {
                    // indexOf compares with equals; if the gap is gone, for example because a
                    // refresh replaced the items or the gap was already expanded, nothing changes
                    // and no callback fires.
                    int index = collection.items.indexOf(gap);
                    if (index > -1) {
                        container.getItemCount();
                        // Example: items [A, G, B] with loaded items [C, D] become [A, C, D, B],
                        // and index 1 is reported.
                        collection.items.remove(index);
                        // The notification that follows still runs inside the collection's lock,
                        // so a same-thread onGapExpanded executes while the lock is held; the list
                        // it receives is the loaded container's own items list.
                        collection.items.addAll(index, container.items);
                        // notify
                        collection.gapExpansionHandler.postGapExpanded(gap, index, container.items);
                    }
                }
            }
        }

        @Override
        protected void onFailure(Exception e) {
            // On failure the items stay as they were and only the error is reported.
            final Collection collection = collectionReference.get();
            if (collection != null) {
                // notify
                collection.gapExpansionHandler.postGapExpansionError(gap, e);
            }
        }

    }

    /**
     * An abstract definition of a <code>Handler</code> to-be notified on completition of an asynchronous
     * operation to expand a <code>Gap</code> of its contents.
     */
    public abstract static class GapExpansionHandler extends Handler {

        public static int WHAT_GAP_EXPANDED = 0;
        public static int WHAT_GAP_EXPANSION_ERROR = 1;

        /**
         * Set by expandGap to the first Collection this handler serves; expanding a gap in a
         * different collection then throws IllegalStateException.
         */
        private Collection collection = null;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_GAP_EXPANDED) {
                // The cast matches the Pair built in postGapExpanded.
                final Pair<Gap, List<Locatable>> p = (Pair<Gap, List<Locatable>>) msg.obj;
                onGapExpanded(p.first, msg.arg1, p.second);
            } else if (msg.what == WHAT_GAP_EXPANSION_ERROR) {
                final Pair<Gap, Exception> p = (Pair<Gap, Exception>) msg.obj;
                onGapExpansionError(p.first, p.second);
            }

        }

        protected abstract void onGapExpanded(Gap gap, int index, List<Locatable> items);

        protected abstract void onGapExpansionError(Gap gap, Exception e);

        public Collection getCollection() {
            return collection;
        }

        /**
         * Unlike RefreshHandler, on the looper thread this calls onGapExpanded directly, bypassing
         * handleMessage; from other threads it packs gap and items into a Pair as obj.
         */
        public void postGapExpanded(Gap gap, int index, List<Locatable> items) {
            if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
                onGapExpanded(gap, index, items);
            } else {
                final Pair<Gap, List<Locatable>> p = new Pair<Gap, List<Locatable>>(gap, items);
                // the index travels in arg1
                final Message message = obtainMessage(WHAT_GAP_EXPANDED, index, 0, p);
                sendMessage(message);
            }
        }

        public void postGapExpansionError(Gap gap, Exception e) {
            if (getLooper().getThread().getId() == Thread.currentThread().getId()) {
                onGapExpansionError(gap, e);
            } else {
                final Pair<Gap, Exception> p = new Pair<Gap, Exception>(gap, e);
                final Message message = obtainMessage(WHAT_GAP_EXPANSION_ERROR, p);
                sendMessage(message);
            }
        }
    }

    /**
     * Represents a 'gap' in a <code>Collection</code>.
     */
    public static class Gap extends Locatable {

        /**
         * Resource holding the gap's missing items, read from the nested "contents" decoder;
         * expandGap loads its preferred representation.
         */
        private final Resource contents;
        private final int size;

        protected Gap(Decoder decoder) throws DecodingException {
            super(decoder);
            contents = new Resource(DecoderUtils.requireDecoder(decoder, "contents"));
            size = DecoderUtils.optInt(decoder, "size", 0);
        }

        /**
         * size is always written, including 0, so a re-encoded gap carries both keys.
         */
        public void encode(Encoder encoder) {
            super.encode(encoder);
            encoder.writeEncodeable("contents", contents);
            encoder.writeInt("size", size);
        }

        public Resource getContents() {
            return contents;
        }

        public int getSize() {
            return size;
        }

    }

    /**
     * Represents a 'tail' in a <code>Collection</code>.
     */
    public static final class Tail extends Gap {

        /**
         * Tail adds only this type identifier; its constructor is private, so it is created
         * through its Builder.
         */
        public static final String TYPE_IDENTIFIER = "application/vnd.playup.collection.tail";

        public static final class Builder implements TypeDecoder<Tail> {

            @Override
            public Tail decode(Decoder decoder) throws DecodingException {
                return new Tail(decoder);
            }

        }

        private Tail(Decoder decoder) throws DecodingException {
            super(decoder);
        }

    }

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.collection";

    /**
     * Decoded items in order, possibly including Gaps; getItemCount, getItem, expandGap and both
     * load callbacks use it under this collection's monitor.
     */
    private final ArrayList<Locatable> items = new ArrayList<Locatable>();
    /**
     * volatile because setGapExpansionHandler writes it while load callbacks, possibly on another
     * thread, read it.
     */
    private volatile GapExpansionHandler gapExpansionHandler;
    /**
     * Assigned only in the constructor; neither refresh nor gap expansion updates it.
     */
    private volatile int totalCount;

    public Collection(Decoder decoder) throws DecodingException {
        super(decoder);
        // Each element is resolved by its own type identifier; unknown or malformed elements are
        // logged and yield null instead of an exception, so one bad element does not abort
        // decoding the collection.
        decoder.readList("items", items, new TypeDecoder<Locatable>() {

            @Override
            public Locatable decode(Decoder decoder) throws DecodingException {
                Locatable locatable = null;
                try {
                    locatable = TypeResolver.resolve(decoder.readTypeIdentifier(), decoder);
                } catch (TypeResolver.UnknownDomainObjectException e) {
                    Log.d(Collection.class.getCanonicalName(), "Skipped over unknown domain object whilst building collection.", e);
                } catch (DecodingException e) {
                    Log.e(Collection.class.getCanonicalName(), "Skipped over malformed domain object whilst building collection.", e);
                }
                return locatable;
            }

        });
        totalCount = DecoderUtils.optInt(decoder, "total_count", 0);
    }

    public void setGapExpansionHandler(GapExpansionHandler gapExpansionHandler) {
        this.gapExpansionHandler = gapExpansionHandler;
    }

    public GapExpansionHandler getGapExpansionHandler() {
        return gapExpansionHandler;
    }

    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeableList("items", items);
        // total_count is written when nonzero or when there are no items. Example: 0 with three
        // items is omitted and decoding restores the 0 default; 0 with no items is written
        // explicitly.
        if ((totalCount != 0) || (items.size() == 0)) {
            encoder.writeInt("total_count", totalCount);
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    synchronized public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, not a copy, and without locking; its contents change when a
     * gap expands or a refresh completes.
     */
    public Iterable<Locatable> getItems() {
        return items;
    }

    synchronized public Locatable getItem(int i) {
        return items.get(i);
    }

    /**
     * setGapExpansionHandler must be called first: synchronizing on a null handler throws
     * NullPointerException.
     */
    public Future<Locatable> expandGap(final Gap gap) {
        synchronized (gapExpansionHandler) {
            // A handler already bound to this same collection may be reused; nothing in this class
            // ever unbinds it.
            if ((gapExpansionHandler.collection != null) && (gapExpansionHandler.collection != Collection.this)) {
                throw new IllegalStateException("Collection.GapExpansionHandler cannot be reused on a different Collection.");
            }
            gapExpansionHandler.collection = Collection.this;
        }
        synchronized (Collection.this) {
            Future<Locatable> result;
            // If the gap is no longer in the list, for example after an earlier expansion, no load
            // starts and a NullFuture is returned; otherwise its contents load with
            // LocatableCache.POLICY_USE_CACHE.
            if (items.contains(gap)) {
                result = gap.getContents().getPreferredRepresentation().load(LocatableCache.POLICY_USE_CACHE, new GapLocatableResourceHandler(Collection.this, gap));
            } else {
                result = new NullFuture<Locatable>();
            }
            return result;
        }
    }

    /**
     * Reloads this collection's own resource with the caller's cachePolicy; the handler binding
     * rule matches expandGap.
     */
    public Future<Locatable> refresh(int cachePolicy, final RefreshHandler refreshHandler) {
        synchronized (refreshHandler) {
            if ((refreshHandler.collection != null) && (refreshHandler.collection != Collection.this)) {
                throw new IllegalStateException("Collection.RefreshHandler cannot be reused on a different Collection.");
            }
            refreshHandler.collection = Collection.this;
        }
        return getResource().getPreferredRepresentation().load(cachePolicy, new LocatableResourceHandler<Collection>() {

            @Override
            protected void onSuccess(Collection container) {
                // refreshHandler.collection is this collection, set just above. Items are replaced
                // wholesale under its lock, so a later gap expansion whose gap has disappeared
                // does nothing; the callback is posted after the lock is released.
                synchronized (refreshHandler.collection) {
                    refreshHandler.collection.items.clear();
                    refreshHandler.collection.items.addAll(0, container.items);
                }
                refreshHandler.postCollectionRefreshed();
            }

            @Override
            protected void onFailure(Exception e) {
                refreshHandler.postCollectionRefreshError(e);
            }

        });
    }

}
