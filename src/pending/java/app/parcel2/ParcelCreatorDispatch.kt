/*
 * Builds and unpacks many Parcelable kinds through one Parcelable.Creator, whose int type picks
 * the class for both newArray and createFromParcel. Most kinds use a headed layout. readHeader
 * returns an end position, and a loop reads one int header per field and dispatches on its low 16
 * bits. Unknown ids are skipped, and finishHeader closes the object. A few kinds are read as raw,
 * unmarked values in a fixed order, or they let a constructor consume its part of the parcel
 * first. The companion writeToParcel emits the headed ConnectRequest layout that kind 14 reads
 * back, so field ids and value types on both sides must stay in step.
 */
package app.parcel2

// The remainder of ParcelCreatorDispatch: the creators of ClientIdentity, TelemetryData and
// MethodInvocation (play-services-base) and of RootTelemetryConfiguration and
// ConnectionTelemetryConfiguration (basement), kinds 6, 7, 8, 11 and 13, are built in
// src/main/java/app/parcel2/ParcelCreatorDispatch.kt.

import android.accounts.Account
import android.app.PendingIntent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

import androidx.versionedparcelable.ParcelImpl

import app.network.AccountRequest
import app.network.BundleResult
import app.network.ClientIdentity
import app.network.ClientRecord
import app.network.ConnectRequest
import app.network.ExtraPayload
import app.network.LocationSettings
import app.network.ResponseData
import app.network.ResultList

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest

import io.sentry.config.ParcelReader

import java.util.ArrayList
import java.util.Locale

import k.FlagParcelable
import k.IntHolder

import k8.DialogLauncher

import l6.SettingsModel

import nf.NetworkType
import nf.TagInfo

import r6.ValueHolder

import v0.CountHolder

import y5.LocationUpdate
import y5.ServiceConfig
import y5.ServiceRequest
import y5.ServiceToken
import y5.StatusResult

/**
 * One Creator serves many Parcelable types. The type index picks which one is built, and it must
 * match the same index in newArray and createFromParcel.
 */
class ParcelCreatorDispatch(@JvmField val type: Int) : Parcelable.Creator<Any> {
    companion object {
        @JvmStatic
        fun writeToParcel(request: ConnectRequest, parcel: Parcel, flags: Int) {
            // The header is opened before any field and closed by finishHeader at the end. Every
            // field write must sit between the two calls.
            val header = DialogLauncher.beginHeader(20293, parcel)
            // version goes out as field 1. Kind 14 reads it into trim8 and passes it as the first
            // ConnectRequest argument.
            val version = request.version
            // Each fixed-size field writes a header with its field id and a 4-byte length, then
            // the int itself. The ids here must match branch 14 of createFromParcel, which reads
            // this layout back.
            DialogLauncher.writeHeader(parcel, 1, 4)
            // The 4 given to writeHeader matches the single int written right after it. Every
            // fixed-size field below follows this same header-then-value pair.
            parcel.writeInt(version)
            // sessionId goes out as field 2. Kind 14 reads it into width4 and passes it second.
            val sessionId = request.sessionId
            DialogLauncher.writeHeader(parcel, 2, 4)
            parcel.writeInt(sessionId)
            val callingUid = request.callingUid
            DialogLauncher.writeHeader(parcel, 3, 4)
            parcel.writeInt(callingUid)
            // packageName goes out as field 4. Kind 14 reads it back with readString into appName.
            val packageName = request.packageName
            DialogLauncher.writeString(parcel, 4, packageName)
            // The client binder is field 5. Kind 14 reads it with readBinder into capabilities2.
            val binder = request.clientBinder
            DialogLauncher.writeBinder(parcel, 5, binder)
            // scopes is field 6. The caller's flags pass through to the element writes, and kind
            // 14 rebuilds the array with Scope.CREATOR.
            val scopes = request.scopes
            DialogLauncher.writeTypedArray(parcel, 6, scopes, flags)
            // extras is field 7. Kind 14 reads it with readBundle, which replaces the empty Bundle
            // it starts with.
            val extras = request.extras
            DialogLauncher.writeBundle(parcel, 7, extras)
            // account is field 8. Kind 14 reads it back with Account.CREATOR into title3.
            val account = request.account
            DialogLauncher.writeParcelable(parcel, 8, account, flags)
            val features = request.features
            // No field 9 is written, so the ids jump from 8 to 10. The reader in branch 14 has no
            // case for 9 either.
            DialogLauncher.writeTypedArray(parcel, 10, features, flags)
            // featureSet is field 11, and features is field 10. Kind 14 sends id 10 to
            // capabilities and id 11 to featureSet, so swapping the two ids here would swap the
            // two arrays in the rebuilt request.
            val featureSet = request.featureSet
            DialogLauncher.writeTypedArray(parcel, 11, featureSet, flags)
            val isRetry = request.isRetry
            // Booleans go out as a 4-byte int, 1 or 0. Branch 14 reads fields 12 and 14 back with
            // readBoolean.
            val retryFlag = if (isRetry) 1 else 0
            // Example: with isRetry true, field 12 carries the int 1. Kind 14 then sets
            // capabilities3 to true and passes it as the eleventh argument.
            DialogLauncher.writeHeader(parcel, 12, 4)
            parcel.writeInt(retryFlag)
            // requestType is field 13. Kind 14 reads it into trim2, the twelfth argument.
            val requestType = request.requestType
            DialogLauncher.writeHeader(parcel, 13, 4)
            parcel.writeInt(requestType)
            // isOffline becomes field 14, written as 1 or 0 like the retry flag. Kind 14 reads it
            // into trim3, the thirteenth argument.
            val isOffline = request.isOffline
            val offlineFlag = if (isOffline) 1 else 0
            DialogLauncher.writeHeader(parcel, 14, 4)
            parcel.writeInt(offlineFlag)
            // token is field 15, the last field. Kind 14 reads it into subtitle, the final
            // constructor argument.
            val token = request.token
            DialogLauncher.writeString(parcel, 15, token)
            // finishHeader must get the exact value that beginHeader returned, and it must run
            // after the last field. Anything written after it falls outside this object.
            DialogLauncher.finishHeader(header, parcel)
        }
    }

    /**
     * Each index must give an array of the same class that createFromParcel builds for that index.
     * Any index not listed falls through to StatusResult, which matches the else branch there.
     */
    override fun newArray(size: Int): Array<Any> {
        // Dispatches on the same type value as createFromParcel. The cast keeps the runtime
        // element class, so type 14 with size 3 returns a ConnectRequest array holding three
        // nulls.
        return when (this.type) {
            0 -> arrayOfNulls<ConfigValues>(size) as Array<Any>
            1 -> arrayOfNulls<IntHolder>(size) as Array<Any>
            2 -> arrayOfNulls<FlagParcelable>(size) as Array<Any>
            3 -> arrayOfNulls<Scope>(size) as Array<Any>
            4 -> arrayOfNulls<Status>(size) as Array<Any>
            5 -> arrayOfNulls<SettingsModel>(size) as Array<Any>
            9 -> arrayOfNulls<AccountRequest>(size) as Array<Any>
            10 -> arrayOfNulls<ExtraPayload>(size) as Array<Any>
            12 -> arrayOfNulls<BundleResult>(size) as Array<Any>
            14 -> arrayOfNulls<ConnectRequest>(size) as Array<Any>
            15 -> arrayOfNulls<ParcelImpl>(size) as Array<Any>
            16 -> arrayOfNulls<TagInfo>(size) as Array<Any>
            17 -> arrayOfNulls<ValueHolder>(size) as Array<Any>
            18 -> arrayOfNulls<CountHolder>(size) as Array<Any>
            19 -> arrayOfNulls<ServiceToken>(size) as Array<Any>
            20 -> arrayOfNulls<LocationUpdate>(size) as Array<Any>
            21 -> arrayOfNulls<ServiceRequest>(size) as Array<Any>
            22 -> arrayOfNulls<ServiceConfig>(size) as Array<Any>
            else -> arrayOfNulls<StatusResult>(size) as Array<Any>
        }
    }

    /**
     * Consumes one object from the parcel's current position and returns it. The caller must have
     * placed dataPosition at the start of that object, because no branch seeks.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        // trim and width are shared by several branches: trim by 0, 12 and 14, width by 3 and 7.
        // Each call starts them at 0, so a missing field yields 0.
        var trim = 0
        var width = 0
        when (this.type) {
            0 -> {
                // The value returned is compared with dataPosition below, so it marks the position
                // where this object's fields stop.
                val end = ParcelReader.readHeader(parcel)
                var enabled = false
                var summaryResId = 0
                var titleResId: String? = null
                // Fields may come in any order until the end offset. A repeated id overwrites the
                // earlier value, and unknown ids are skipped, so newer writers with extra fields
                // still parse.
                while (parcel.dataPosition() < end) {
                    // The whole header int is passed on to the read call, so that call can take in
                    // the field's payload. Only the masked id is used to choose the case.
                    val header = parcel.readInt()
                    // The field id sits in the low 16 bits of the header.
                    val field = header and 0xFFFF
                    when (field) {
                        1 -> enabled = ParcelReader.readBoolean(header, parcel)
                        2 -> titleResId = ParcelReader.readString(header, parcel)
                        3 -> summaryResId = ParcelReader.readInt(header, parcel)
                        // Field 4 writes into the shared trim, not a local of this branch. It
                        // stays 0 when the field is missing.
                        4 -> trim = ParcelReader.readInt(header, parcel)
                        else -> ParcelReader.skipUnknownField(header, parcel)
                    }
                }
                // The end offset from readHeader is passed in here, so it is checked against the
                // end of the object just read.
                ParcelReader.finishHeader(end, parcel)
                // With no fields at all, ConfigValues gets null, 0, 0 and false, in the order
                // titleResId, summaryResId, trim, enabled.
                return ConfigValues(titleResId, summaryResId, trim, enabled)
            }
            // This is raw, unheadered data. The read order must exactly match the writer's order,
            // because nothing marks the fields.
            1 -> {
                // IntHolder is created empty, and then exactly one raw int, four bytes, is taken
                // from the parcel.
                val holder = IntHolder()
                holder.value = parcel.readInt()
                return holder
            }
            2 -> {
                // The constructor consumes its own part of the parcel first. The flag byte is read
                // only after that, so these two steps cannot swap.
                val flagParcelable = FlagParcelable(parcel)
                // Any nonzero byte counts as true.
                flagParcelable.flag = parcel.readByte().toInt() != 0
                return flagParcelable
            }
            3 -> {
                // Kind 3 rebuilds a Scope from two fields using the same headed loop.
                val end2 = ParcelReader.readHeader(parcel)
                var trimmedAppName: String? = null
                while (parcel.dataPosition() < end2) {
                    val header2 = parcel.readInt()
                    val field2 = header2 and 0xFFFF
                    when (field2) {
                        // Field 1 lands in the shared width, which stays 0 when absent, and
                        // becomes Scope's first argument.
                        1 -> width = ParcelReader.readInt(header2, parcel)
                        2 -> trimmedAppName = ParcelReader.readString(header2, parcel)
                        else -> ParcelReader.skipUnknownField(header2, parcel)
                    }
                }
                ParcelReader.finishHeader(end2, parcel)
                // Example: a parcel with only field 2 gives Scope(0, name).
                return Scope(width, trimmedAppName)
            }
            4 -> {
                // Kind 4 rebuilds a Status from an int, a string and two nested parcelables.
                val end3 = ParcelReader.readHeader(parcel)
                var intent: PendingIntent? = null
                var info: app.parcel2.ErrorInfo? = null
                var summaryResId2 = 0
                var titleResId2: String? = null
                while (parcel.dataPosition() < end3) {
                    val header3 = parcel.readInt()
                    val field3 = header3 and 0xFFFF
                    when (field3) {
                        // Field 1 is the int that Status takes first.
                        1 -> summaryResId2 = ParcelReader.readInt(header3, parcel)
                        2 -> titleResId2 = ParcelReader.readString(header3, parcel)
                        // The nested PendingIntent is rebuilt through its own CREATOR. If the
                        // field is missing, intent stays null.
                        3 -> intent = ParcelReader.readParcelable(
                            parcel,
                            header3,
                            PendingIntent.CREATOR
                        ) as PendingIntent?
                        4 -> info = ParcelReader.readParcelable(
                            parcel,
                            header3,
                            app.parcel2.ErrorInfo.CREATOR
                        ) as app.parcel2.ErrorInfo?
                        else -> ParcelReader.skipUnknownField(header3, parcel)
                    }
                }
                ParcelReader.finishHeader(end3, parcel)
                // A Status with no fields is built as Status(0, null, null, null).
                return Status(summaryResId2, titleResId2, intent, info)
            }
            5 -> {
                // These starting values are always replaced by the reads below. The stream has no
                // field ids, so the 31 reads must keep exactly this order and these types.
                val model = SettingsModel(0)
                model.opacity = 255
                model.maxLength = -2
                model.minLength = -2
                model.timeout = -2
                model.enabled = true
                // id is the first raw int in the stream. Everything after it depends on this read
                // consuming exactly four bytes.
                model.id = parcel.readInt()
                // A null from readSerializable stays null in the nullable Int field. A non-Int
                // value fails the cast.
                model.width = parcel.readSerializable() as Int?
                model.height = parcel.readSerializable() as Int?
                model.padding = parcel.readSerializable() as Int?
                model.margin = parcel.readSerializable() as Int?
                model.radius = parcel.readSerializable() as Int?
                model.elevation = parcel.readSerializable() as Int?
                model.alpha = parcel.readSerializable() as Int?
                model.opacity = parcel.readInt()
                // label is the first String in the stream and sits right after opacity.
                model.label = parcel.readString()
                // The three length-like ints come one after another: maxLength, then minLength,
                // then timeout.
                model.maxLength = parcel.readInt()
                model.minLength = parcel.readInt()
                model.timeout = parcel.readInt()
                model.hint = parcel.readString()
                model.title = parcel.readString()
                // mode is the last plain int. Every read after it is a serialized object.
                model.mode = parcel.readInt()
                // color starts a run of ten serialized Int values that ends with offset.
                model.color = parcel.readSerializable() as Int?
                model.tint = parcel.readSerializable() as Int?
                model.stroke = parcel.readSerializable() as Int?
                model.shadow = parcel.readSerializable() as Int?
                model.ripple = parcel.readSerializable() as Int?
                model.border = parcel.readSerializable() as Int?
                model.corner = parcel.readSerializable() as Int?
                model.divider = parcel.readSerializable() as Int?
                model.gravity = parcel.readSerializable() as Int?
                model.offset = parcel.readSerializable() as Int?
                model.enabled = parcel.readSerializable() as Boolean?
                model.locale = parcel.readSerializable() as Locale?
                model.visible = parcel.readSerializable() as Boolean?
                return model
            }
            9 -> {
                // Kind 9 builds an AccountRequest. This trim2 is local to this branch and separate
                // from the trim2 in kind 14.
                val end7 = ParcelReader.readHeader(parcel)
                var trim2 = 0
                var title = 0
                var summary: Account? = null
                var googleSignInAccount: GoogleSignInAccount? = null
                while (parcel.dataPosition() < end7) {
                    val header7 = parcel.readInt()
                    val field7 = header7 and 0xFFFF
                    when (field7) {
                        // Field 1 fills title, which is passed first. Argument order follows ids 1
                        // to 4, not the local names.
                        1 -> title = ParcelReader.readInt(header7, parcel)
                        // The Account is rebuilt through Account.CREATOR, and it stays null if
                        // field 2 is missing.
                        2 -> summary = (ParcelReader.readParcelable(
                            parcel,
                            header7,
                            Account.CREATOR
                        )) as Account?
                        3 -> trim2 = ParcelReader.readInt(header7, parcel)
                        // Field 4 nests a GoogleSignInAccount, read through its CREATOR, and it is
                        // passed last.
                        4 -> googleSignInAccount =
                            ((ParcelReader.readParcelable(
                                parcel,
                                header7,
                                GoogleSignInAccount.CREATOR
                            )) as GoogleSignInAccount?)
                        else -> ParcelReader.skipUnknownField(header7, parcel)
                    }
                }
                ParcelReader.finishHeader(end7, parcel)
                // Example: fields 1 and 3 only give AccountRequest(title, null, trim2, null).
                return AccountRequest(title, summary, trim2, googleSignInAccount)
            }
            10 -> {
                // Kind 10 builds an ExtraPayload from an int, a binder, an ErrorInfo and two
                // booleans.
                val end8 = ParcelReader.readHeader(parcel)
                var trim3 = 0
                var width2 = false
                var flag = false
                var info2: app.parcel2.ErrorInfo? = null
                var title2: IBinder? = null
                while (parcel.dataPosition() < end8) {
                    val header8 = parcel.readInt()
                    val field8 = header8 and 0xFFFF
                    when (field8) {
                        1 -> trim3 = ParcelReader.readInt(header8, parcel)
                        // Field 2 is a raw IBinder, read with readBinder rather than through a
                        // CREATOR.
                        2 -> title2 = ParcelReader.readBinder(header8, parcel)
                        3 -> info2 = (ParcelReader.readParcelable(
                            parcel,
                            header8,
                            app.parcel2.ErrorInfo.CREATOR
                        )) as app.parcel2.ErrorInfo?
                        4 -> width2 = ParcelReader.readBoolean(header8, parcel)
                        // Fields 4 and 5 are both booleans. Swapping their ids would swap width2
                        // and flag in the result.
                        5 -> flag = ParcelReader.readBoolean(header8, parcel)
                        else -> ParcelReader.skipUnknownField(header8, parcel)
                    }
                }
                ParcelReader.finishHeader(end8, parcel)
                // Arguments follow field ids 1 to 5. Booleans that are never sent stay false.
                return ExtraPayload(trim3, title2, info2, width2, flag)
            }
            12 -> {
                // Kind 12 fills a BundleResult from a bundle, a FeatureInfo array, an int and a
                // ResponseData.
                val end10 = ParcelReader.readHeader(parcel)
                var trim5: Bundle? = null
                var width3: Array<FeatureInfo>? = null
                var trim6: ResponseData? = null
                while (parcel.dataPosition() < end10) {
                    val header10 = parcel.readInt()
                    val field10 = header10 and 0xFFFF
                    when (field10) {
                        1 -> trim5 = ParcelReader.readBundle(header10, parcel)
                        // The FeatureInfo array is rebuilt element by element with
                        // FeatureInfo.CREATOR. It stays null when field 2 is missing.
                        2 -> width3 = (ParcelReader.readTypedArray(
                            parcel,
                            header10,
                            FeatureInfo.CREATOR
                        )) as Array<FeatureInfo>?
                        3 -> trim = ParcelReader.readInt(header10, parcel)
                        // Field 4 nests a ResponseData, read through ResponseData.CREATOR.
                        4 -> trim6 = (ParcelReader.readParcelable(
                            parcel,
                            header10,
                            ResponseData.CREATOR
                        )) as ResponseData?
                        else -> ParcelReader.skipUnknownField(header10, parcel)
                    }
                }
                ParcelReader.finishHeader(end10, parcel)
                // BundleResult is filled through setters after parsing rather than through a
                // constructor. version takes the shared trim, which is 0 if field 3 is missing.
                val result = BundleResult()
                result.extras = trim5
                result.features = width3
                result.version = trim
                result.responseData = trim6
                return result
            }
            14 -> {
                // Kind 14 reads the layout that the companion writeToParcel produces, field for
                // field.
                val end12 = ParcelReader.readHeader(parcel)
                // trim8, trim2 and trim3 hold fields 1, 13 and 14. The names do not follow the
                // field meaning.
                var trim8 = 0
                var trim2 = 0
                var trim3 = false
                // When a field is absent, the request keeps an empty Bundle and the default scope
                // and feature arrays rather than null.
                var bundle: Bundle? = Bundle()
                var id: Array<Scope>? = ConnectRequest.DEFAULT_SCOPES
                var capabilities: Array<FeatureInfo>? = ConnectRequest.DEFAULT_FEATURES
                // width4 takes field 2, sessionId in the writer, and stays 0 if that field is
                // missing.
                var width4 = 0
                var appName: String? = null
                var capabilities2: IBinder? = null
                var capabilities3 = false
                var title3: Account? = null
                var subtitle: String? = null
                // featureSet starts out as the same default features array as capabilities. If
                // field 11 is absent, both point at one array object.
                var featureSet: Array<FeatureInfo>? = capabilities
                while (parcel.dataPosition() < end12) {
                    val header12 = parcel.readInt()
                    val field12 = header12 and 0xFFFF
                    when (field12) {
                        // Field 1 is the version int, passed first.
                        1 -> trim8 = ParcelReader.readInt(header12, parcel)
                        2 -> width4 = ParcelReader.readInt(header12, parcel)
                        // Field 3 lands in the shared trim and is passed third to ConnectRequest,
                        // matching callingUid in writeToParcel.
                        3 -> trim = ParcelReader.readInt(header12, parcel)
                        // Field 4 is the package name string, passed fourth.
                        4 -> appName = ParcelReader.readString(header12, parcel)
                        // Field 5 is the client binder, passed fifth.
                        5 -> capabilities2 = ParcelReader.readBinder(header12, parcel)
                        // A typed array field replaces the default. If that field is encoded as
                        // null, the null also replaces the default.
                        6 -> id = (ParcelReader.readTypedArray(
                            parcel,
                            header12,
                            Scope.CREATOR
                        )) as Array<Scope>?
                        7 -> bundle = ParcelReader.readBundle(header12, parcel)
                        // Field 8 is the Account, passed eighth, and it stays null if missing.
                        8 -> title3 = (ParcelReader.readParcelable(
                            parcel,
                            header12,
                            Account.CREATOR
                        )) as Account?
                        10 -> capabilities = (ParcelReader.readTypedArray(
                            parcel,
                            header12,
                            FeatureInfo.CREATOR
                        )) as Array<FeatureInfo>?
                        11 -> featureSet = (ParcelReader.readTypedArray(
                            parcel,
                            header12,
                            FeatureInfo.CREATOR
                        )) as Array<FeatureInfo>?
                        12 -> capabilities3 = ParcelReader.readBoolean(header12, parcel)
                        // Field 13 is the request type int, passed twelfth.
                        13 -> trim2 = ParcelReader.readInt(header12, parcel)
                        // Field 14 is the offline flag, passed thirteenth.
                        14 -> trim3 = ParcelReader.readBoolean(header12, parcel)
                        // Field 15 is the token string, passed last.
                        15 -> subtitle = ParcelReader.readString(header12, parcel)
                        else -> ParcelReader.skipUnknownField(header12, parcel)
                    }
                }
                ParcelReader.finishHeader(end12, parcel)
                // Arguments follow field ids 1 to 15 with no field 9. Example: a parcel written by
                // writeToParcel with requestType 2 and isOffline true yields trim2 = 2 and trim3 =
                // true, passed twelfth and thirteenth.
                return ConnectRequest(
                    trim8,
                    width4,
                    trim,
                    appName,
                    capabilities2,
                    id,
                    bundle,
                    title3,
                    capabilities,
                    featureSet,
                    capabilities3,
                    trim2,
                    trim3,
                    subtitle
                )
            }
            // ParcelImpl reads its own contents from the parcel.
            15 -> return ParcelImpl(parcel)
            // A null network type name throws through the !! operator. A name not in NetworkType
            // makes valueOf throw IllegalArgumentException.
            16 -> return TagInfo(
                (parcel.readInt()),
                NetworkType.valueOf(parcel.readString()!!),
                (parcel.readInt()),
                parcel.readString(),
                parcel.readString()
            )
            // Kind 17 reads in two steps: first the constructor, then one boxed value.
            17 -> {
                // The ValueHolder constructor reads first. The boxed Int after it is read with
                // this class's loader, and a null value stays null.
                val holder2 = ValueHolder(parcel)
                // readValue returns whatever boxed type was written. The cast accepts an Int or
                // null and throws ClassCastException for any other type.
                holder2.value = parcel.readValue(ValueHolder::class.java.classLoader) as Int?
                return holder2
            }
            // Kind 18 also lets the constructor read first.
            18 -> {
                // The constructor reads first, and the count int follows it.
                val countHolder = CountHolder(parcel)
                // count is one raw int taken right after the constructor's part.
                countHolder.count = parcel.readInt()
                return countHolder
            }
            19 -> {
                // Kind 19 builds a ServiceToken from an int, two binders, a PendingIntent and a
                // string.
                val end13 = ParcelReader.readHeader(parcel)
                var trim9: IBinder? = null
                var trim10: PendingIntent? = null
                var trim11: String? = null
                var trim12: IBinder? = null
                var width5 = 0
                while (parcel.dataPosition() < end13) {
                    val header13 = parcel.readInt()
                    val field13 = header13 and 0xFFFF
                    when (field13) {
                        // Field 1 fills width5, passed first, and it stays 0 if missing.
                        1 -> width5 = ParcelReader.readInt(header13, parcel)
                        // Field 2 is the first binder and is passed second.
                        2 -> trim9 = ParcelReader.readBinder(header13, parcel)
                        // Field 3 goes into trim12, which is passed before the PendingIntent from
                        // field 4. There is no field 5 case, so that id is skipped.
                        3 -> trim12 = ParcelReader.readBinder(header13, parcel)
                        4 -> trim10 = (ParcelReader.readParcelable(
                            parcel,
                            header13,
                            PendingIntent.CREATOR
                        )) as PendingIntent?
                        6 -> trim11 = ParcelReader.readString(header13, parcel)
                        else -> ParcelReader.skipUnknownField(header13, parcel)
                    }
                }
                ParcelReader.finishHeader(end13, parcel)
                // Argument order is field 1, field 2, field 3, field 4, field 6.
                return ServiceToken(width5, trim9, trim12, trim10, trim11)
            }
            20 -> {
                // Kind 20 builds a LocationUpdate from a nested LocationRequest, a list of
                // ClientIdentity, four booleans and a long.
                val end14 = ParcelReader.readHeader(parcel)
                var width6: LocationRequest? = null
                var errorSources: ArrayList<ClientIdentity>? = null
                // If field 14 is absent, the long stays at Long.MAX_VALUE.
                var trim13 = Long.MAX_VALUE
                var capabilities4 = false
                var timestamp = false
                var primaryFlag = false
                var extraFlag = false
                while (parcel.dataPosition() < end14) {
                    val header14 = parcel.readInt()
                    val field14 = header14 and 0xFFFF
                    when (field14) {
                        // Field 1 nests a LocationRequest, rebuilt with LocationRequest.CREATOR.
                        // It stays null if the field is missing.
                        1 -> width6 = (ParcelReader.readParcelable(
                            parcel,
                            header14,
                            LocationRequest.CREATOR
                        )) as LocationRequest?
                        5 -> errorSources = ParcelReader.readTypedList(
                            parcel,
                            header14,
                            ClientIdentity.CREATOR
                        )
                        // Fields 8, 9, 11 and 12 go to the constructor as 8, 9, 11, 12 in that
                        // order. Ids 2 to 4, 6, 7 and 10 fall to the skip branch.
                        8 -> primaryFlag = ParcelReader.readBoolean(header14, parcel)
                        9 -> capabilities4 = ParcelReader.readBoolean(header14, parcel)
                        11 -> extraFlag = ParcelReader.readBoolean(header14, parcel)
                        12 -> timestamp = ParcelReader.readBoolean(header14, parcel)
                        // Field 13 is read and discarded.
                        13 -> ParcelReader.readString(header14, parcel)
                        // readLong replaces the Long.MAX_VALUE default only when field 14 is
                        // present.
                        14 -> trim13 = ParcelReader.readLong(header14, parcel)
                        else -> ParcelReader.skipUnknownField(header14, parcel)
                    }
                }
                ParcelReader.finishHeader(end14, parcel)
                // Example: a parcel with only field 1 gives LocationUpdate(request, null, false,
                // false, false, false, Long.MAX_VALUE).
                return LocationUpdate(
                    width6,
                    errorSources,
                    primaryFlag,
                    capabilities4,
                    extraFlag,
                    timestamp,
                    trim13
                )
            }
            21 -> {
                // Kind 21 builds a ServiceRequest.
                val end15 = ParcelReader.readHeader(parcel)
                // If field 1 is absent, the int defaults to 1, not 0.
                var sampleRateHz = 1
                var codec: LocationUpdate? = null
                var callback: IBinder? = null
                var listener: IBinder? = null
                var channels2: PendingIntent? = null
                var timestamps: IBinder? = null
                var capabilities5: String? = null
                while (parcel.dataPosition() < end15) {
                    val header15 = parcel.readInt()
                    val field15 = header15 and 0xFFFF
                    when (field15) {
                        1 -> sampleRateHz = ParcelReader.readInt(header15, parcel)
                        // Field 2 nests a LocationUpdate, so this branch can run kind 20 through
                        // LocationUpdate.CREATOR.
                        2 -> codec = (ParcelReader.readParcelable(
                            parcel,
                            header15,
                            LocationUpdate.CREATOR
                        )) as LocationUpdate?
                        3 -> callback = ParcelReader.readBinder(header15, parcel)
                        4 -> channels2 = (ParcelReader.readParcelable(
                            parcel,
                            header15,
                            PendingIntent.CREATOR
                        )) as PendingIntent?
                        5 -> listener = ParcelReader.readBinder(header15, parcel)
                        6 -> timestamps = ParcelReader.readBinder(header15, parcel)
                        // There is no case for field 7, so it is skipped.
                        8 -> capabilities5 = ParcelReader.readString(header15, parcel)
                        else -> ParcelReader.skipUnknownField(header15, parcel)
                    }
                }
                ParcelReader.finishHeader(end15, parcel)
                // Argument order is field 1, field 2, field 3, field 5, field 4, field 6, field 8.
                // The fourth and fifth arguments come from ids 5 and 4, not in id order.
                return ServiceRequest(
                    sampleRateHz,
                    codec,
                    callback,
                    listener,
                    channels2,
                    timestamps,
                    capabilities5
                )
            }
            22 -> {
                // Kind 22 builds a ServiceConfig. Its field 7 may hold another ServiceConfig.
                val end16 = ParcelReader.readHeader(parcel)
                var trim14 = 0
                var width7: String? = null
                var capabilities6: String? = null
                var packageName: String? = null
                var appName2: ArrayList<FeatureInfo>? = null
                var trim15: ServiceConfig? = null
                while (parcel.dataPosition() < end16) {
                    val header16 = parcel.readInt()
                    val field16 = header16 and 0xFFFF
                    when (field16) {
                        // Fields 2 and 5 have no case and are skipped. Field 7 nests another
                        // ServiceConfig, so this branch can recurse through ServiceConfig.CREATOR.
                        1 -> trim14 = ParcelReader.readInt(header16, parcel)
                        3 -> width7 = ParcelReader.readString(header16, parcel)
                        4 -> capabilities6 = ParcelReader.readString(header16, parcel)
                        6 -> packageName = ParcelReader.readString(header16, parcel)
                        7 -> trim15 = (ParcelReader.readParcelable(
                            parcel,
                            header16,
                            ServiceConfig.CREATOR
                        )) as ServiceConfig?
                        8 -> appName2 = ParcelReader.readTypedList(
                            parcel,
                            header16,
                            FeatureInfo.CREATOR
                        )
                        else -> ParcelReader.skipUnknownField(header16, parcel)
                    }
                }
                ParcelReader.finishHeader(end16, parcel)
                // Argument order is field 1, field 3, field 4, field 6, field 8, field 7. The
                // nested ServiceConfig from field 7 comes last.
                return ServiceConfig(
                    trim14,
                    width7,
                    capabilities6,
                    packageName,
                    appName2,
                    trim15
                )
            }
            else -> {
                // Every type not listed above, including negative ones and those above 22, parses
                // as a StatusResult wrapping an optional Status in field 1.
                val end17 = ParcelReader.readHeader(parcel)
                // trim16 stays null if field 1 is missing, so StatusResult may wrap no Status.
                var trim16: Status? = null
                while (parcel.dataPosition() < end17) {
                    val header17 = parcel.readInt()
                    // Here the field id is masked inline. This case works the same as the loops
                    // above.
                    when (header17 and 0xFFFF) {
                        1 -> trim16 = (ParcelReader.readParcelable(
                            parcel,
                            header17,
                            Status.CREATOR
                        )) as Status?
                        else -> ParcelReader.skipUnknownField(header17, parcel)
                    }
                }
                ParcelReader.finishHeader(end17, parcel)
                // Example: a parcel with only unknown ids gives StatusResult(null) after each
                // field is skipped.
                return StatusResult(trim16)
            }
        }
    }
}
