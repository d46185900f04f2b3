/*
 * Wraps a child MediaSource and publishes a MaskingTimeline over it, so the player sees a timeline
 * before the child has one. Until the child reports a timeline, the mask holds either the child's
 * initial timeline or a placeholder built from the media item. Periods requested before then are
 * held in activePeriod, and the child is prepared on demand. When the child's timeline arrives,
 * the mask is rebuilt and the held period's start position is clamped to its duration. Its child
 * period is then created with the placeholder period uid swapped for the real one. adjustPeriodId
 * maps ids back the other way.
 */
package media.source;

import android.util.Pair;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;

import allocation.Allocator;
import util.Preconditions;

public final class InitialTimelineMediaSource extends BaseHelper {
    public final Timeline.Window tempWindow;
    public final Timeline.Period tempPeriod;
    /**
     * True only when the caller asked for the check and the child reports a single window; then
     * startPreparation leaves the child unprepared until a period is requested.
     */
    public final boolean singleWindow;

    public MaskingTimeline timeline;
    /**
     * Records that the child was already asked to prepare, so createPeriod does not prepare it
     * twice; cleared on release.
     */
    public boolean pendingPrepare;
    /**
     * False until the first child timeline arrives; it decides whether createPeriod builds the
     * child period at once or holds it.
     */
    public boolean timelineSet;
    /**
     * When true, later timelines keep the previously replaced uids instead of taking uids resolved
     * from the new timeline.
     */
    public boolean hasInitialTimeline;

    /**
     * The period requested before any child timeline, kept so the first timeline can position and
     * create it; cleared when released.
     */
    public LoadingPeriod activePeriod;

    public InitialTimelineMediaSource(MediaSource helper, boolean checkSingleWindow) {
        super(helper);
        this.singleWindow = checkSingleWindow && helper.isSingleWindow();
        this.tempWindow = new Timeline.Window();
        this.tempPeriod = new Timeline.Period();
        Object uid;
        Timeline timeline;
        Timeline initialTimeline = helper.getInitialTimeline();
        if (initialTimeline != null) {
            this.timeline = new MaskingTimeline(initialTimeline, null, null);
            this.hasInitialTimeline = true;
        } else {
            timeline = new PlaceholderTimeline(helper.getMediaItem());
            uid = Timeline.Window.q;
            this.timeline = new MaskingTimeline(timeline, uid, MaskingTimeline.PLACEHOLDER_UID);
        }
    }

    @Override
    public final boolean canUpdateMediaItem(MediaItem mediaItem) {
        return childSource.canUpdateMediaItem(mediaItem);
    }

    @Override
    public final MediaPeriodId adjustPeriodId(MediaPeriodId id) {
        Object refObject = id.periodUid;
        MaskingTimeline baseTimeline = timeline;
        Object object = baseTimeline.replacedPeriodUid;
        if (object != null && object.equals(refObject)) {
            refObject = MaskingTimeline.PLACEHOLDER_UID;
        }
        return id.withPeriodUid(refObject);
    }

    @Override
    public final void onChildTimelineChanged(Timeline timeline) {
        MediaPeriodId repaired = null;
        // After the first timeline only the wrapped timeline changes, and the held period, if any,
        // is reclamped to its override position.
        if (timelineSet) {
            MaskingTimeline originTimeline = this.timeline;
            this.timeline = new MaskingTimeline(timeline, originTimeline.replacedWindowUid, originTimeline.replacedPeriodUid);

            LoadingPeriod activePeriod = this.activePeriod;
            if (activePeriod != null) {
                updateStartPosition(activePeriod.overridePositionUs);
            }
        } else if (timeline.p()) {
            MaskingTimeline originTimeline = this.timeline;
            this.timeline = hasInitialTimeline ?
                    new MaskingTimeline(timeline, originTimeline.replacedWindowUid, originTimeline.replacedPeriodUid)
                    :
                    new MaskingTimeline(timeline, Timeline.Window.q, MaskingTimeline.PLACEHOLDER_UID);
        } else {
            timeline.n(0, tempWindow);

            long defaultPositionUs = tempWindow.l;
            Object windowUid = tempWindow.a;
            long startPositionUs = defaultPositionUs;
            // The held period's prepare position plus the period's e offset in the old mask is
            // compared with window 0's l in the old mask. If they are equal, the new window
            // default is kept. Example: prepare 5000000, e 0, old l 0 gives 5000000, which
            // differs, so the start becomes 5000000.
            if (activePeriod != null) {
                long periodPositionUs = activePeriod.preparePositionUs;
                LoadingPeriod period = activePeriod;
                this.timeline.g(period.id.periodUid, tempPeriod);

                defaultPositionUs = periodPositionUs + tempPeriod.e;
                this.timeline.m(0, tempWindow, 0L);

                // keep the window default when the period position matches the old default
                startPositionUs = defaultPositionUs == tempWindow.l ? startPositionUs : defaultPositionUs;
            }

            // i resolves the window position to a period uid and position in the new timeline;
            // that uid becomes the replaced period uid unless hasInitialTimeline is set.
            Pair<Object, Long> periodPositionUsPair = timeline.i(tempWindow, tempPeriod, 0, startPositionUs);
            startPositionUs = periodPositionUsPair.second;
            Object uid = periodPositionUsPair.first;

            MaskingTimeline timeline1 = this.timeline;
            this.timeline = hasInitialTimeline ?
                    new MaskingTimeline(timeline, timeline1.replacedWindowUid, timeline1.replacedPeriodUid)
                    :
                    new MaskingTimeline(timeline, windowUid, uid);

            LoadingPeriod pendingPeriod = this.activePeriod;
            // Only a held period whose uid is found in the new mask gets a repaired id, with the
            // placeholder uid swapped for the replaced one.
            if (pendingPeriod != null && updateStartPosition(startPositionUs)) {
                Object value = pendingPeriod.id.periodUid;
                repaired = pendingPeriod.id.withPeriodUid(this.timeline.replacedPeriodUid != null && value.equals(MaskingTimeline.PLACEHOLDER_UID) ?
                        this.timeline.replacedPeriodUid : value);
            }
        }

        // These are set before the held period's child period is created, so any createPeriod call
        // after this point builds its child period directly.
        hasInitialTimeline = true;
        timelineSet = true;
        refreshSourceInfo(this.timeline);
        if (repaired != null) {
            LoadingPeriod period = activePeriod;
            // getClass throws NullPointerException if activePeriod was cleared during
            // refreshSourceInfo.
            period.getClass();
            period.createPeriod(repaired);
        }
    }

    @Override
    public final void startPreparation() {
        if (!singleWindow) {
            pendingPrepare = true;
            prepareChildSource(null, childSource);
        }
    }

    @Override
    public final LoadingPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        LoadingPeriod loadingPeriod = new LoadingPeriod(id, allocator, startPositionUs);
        // The new period must not already have a source assigned.
        Preconditions.checkState(loadingPeriod.source == null);

        MediaSource registeredHelper = childSource;
        loadingPeriod.source = registeredHelper;
        // With a known timeline the child period is created at once, with the placeholder uid
        // mapped to the replaced uid. Otherwise the period is held and the child is prepared if it
        // has not been already.
        if (timelineSet) {
            Object value = id.periodUid;
            if (timeline.replacedPeriodUid != null && value.equals(MaskingTimeline.PLACEHOLDER_UID)) {
                value = timeline.replacedPeriodUid;
            }
            loadingPeriod.createPeriod(id.withPeriodUid(value));
        } else {
            activePeriod = loadingPeriod;
            if (!pendingPrepare) {
                pendingPrepare = true;
                prepareChildSource(null, registeredHelper);
            }
        }
        return loadingPeriod;
    }

    // clamps the pending period's position to its duration
    public final boolean updateStartPosition(long positionUs) {
        LoadingPeriod pendingPeriod = activePeriod;
        // Returns false, leaving the override unchanged, when the period uid is not in the current
        // mask.
        int index = timeline.b((pendingPeriod.id.periodUid));
        if (index == -1) {
            return false;
        }
        timeline.f(index, tempPeriod, false);
        long durationUs = tempPeriod.d;
        // A duration equal to Long.MIN_VALUE + 1, or a position before the end, is kept. Otherwise
        // the position becomes one microsecond before the end, never below 0. Example: duration
        // 10000000 and position 12000000 give 9999999.
        pendingPeriod.overridePositionUs = durationUs == -9223372036854775807L || positionUs < durationUs ?
                positionUs :
                Math.max(0L, durationUs - 1L);
        return true;
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        LoadingPeriod period = (LoadingPeriod) mediaPeriod;
        // The child period is released through the source recorded on the period in createPeriod.
        // Clearing activePeriod stops a later timeline from repositioning or creating it.
        if (period.childPeriod != null) {
            MediaSource helper = period.source;
            helper.getClass();
            helper.releasePeriod(period.childPeriod);
        }
        if (mediaPeriod == activePeriod) {
            activePeriod = null;
        }
    }

    @Override
    public final void releaseSourceInternal() {
        timelineSet = false;
        pendingPrepare = false;
        super.releaseSourceInternal();
    }

    @Override
    public final void updateMediaItem(MediaItem mediaItem) {
        Timeline timeline;
        // Once a timeline exists, its wrapped timeline is rewrapped with the new item and the
        // replaced uids are kept; before that, a fresh placeholder replaces it.
        if (hasInitialTimeline) {
            MaskingTimeline originTimeline = this.timeline;
            timeline = new UpdatedMediaItemTimeline(this.timeline.wrapped, mediaItem);
            this.timeline = new MaskingTimeline(timeline, originTimeline.replacedWindowUid, originTimeline.replacedPeriodUid);
        } else {
            timeline = new PlaceholderTimeline(mediaItem);
            this.timeline = new MaskingTimeline(timeline, Timeline.Window.q, MaskingTimeline.PLACEHOLDER_UID);
        }
        childSource.updateMediaItem(mediaItem);
    }
}
