/*
 * Reads and writes OperatorNetwork as a JSON object through Moshi. fromJson matches each name
 * against options, fills local variables and records in mask0 which optional fields appeared. When
 * all four appeared it calls the constructor directly. Otherwise it calls the default-arguments
 * constructor reflectively, so absent fields take their "" defaults. toJson writes all six names
 * in a fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(names = arrayOf("ClassName", "REDUNDANT_PROJECTION", "DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "LocalVariableName"))
public class OperatorNetworkJsonAdapter(moshi: Moshi) : JsonAdapter<OperatorNetwork>() {
  /**
   * These positions are the values selectName returns, 0 to 5, and they must stay aligned with the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("networkId", "name",
      "hexColor", "twitterHandle", "logoUrlSmall", "logoUrlLarge")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "networkId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * This one nullable adapter is shared by all four optional string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hexColor")

  @Volatile
  private var constructorRef: Constructor<OperatorNetwork>? = null

  public override fun fromJson(reader: JsonReader): OperatorNetwork {
    // All bits start set, and reading optional parameter i clears bit i; for example, hexColor at
    // index 2 clears 0x4.
    var mask0 = -1
    var networkId: Int? = null
    var name: String? = null
    var hexColor: String? = null
    var twitterHandle: String? = null
    var logoUrlSmall: String? = null
    var logoUrlLarge: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required field throws unexpectedNull here; a field that is absent
        // throws missingProperty after the object ends.
        0 -> networkId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("networkId",
            "networkId", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          // An explicit JSON null still clears the bit, so the field ends up null rather than "".
          hexColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          twitterHandle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          logoUrlSmall = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          logoUrlLarge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 has bits 2 to 5 cleared, which means all four optional fields were present. If
    // only hexColor was present, mask0 is 0xfffffffb, so the else branch runs and bits 3 to 5 tell
    // the constructor to default the other three fields.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OperatorNetwork(
          networkId = networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          hexColor = hexColor,
          twitterHandle = twitterHandle,
          logoUrlSmall = logoUrlSmall,
          logoUrlLarge = logoUrlLarge
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OperatorNetwork> = this.constructorRef ?:
          OperatorNetwork::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
          }
      // Arguments follow the looked-up signature: the six values, then the mask as an int, then
      // null for the marker parameter.
      return localConstructor.newInstance(
          networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          hexColor,
          twitterHandle,
          logoUrlSmall,
          logoUrlLarge,
          mask0,
          null
      )
    }
  }

  // Not in the first commit (nothing writes an operator), written as Moshi's code generator writes it.
  public override fun toJson(writer: JsonWriter, value_: OperatorNetwork?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("networkId")
    intAdapter.toJson(writer, value_.networkId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("hexColor")
    // Null optional values go through the nullable adapter; whether the name and the null appear
    // in the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.hexColor)
    writer.name("twitterHandle")
    nullableStringAdapter.toJson(writer, value_.twitterHandle)
    writer.name("logoUrlSmall")
    nullableStringAdapter.toJson(writer, value_.logoUrlSmall)
    writer.name("logoUrlLarge")
    nullableStringAdapter.toJson(writer, value_.logoUrlLarge)
    writer.endObject()
  }

  /**
   * The capacity of 37 equals the length of "GeneratedJsonAdapter(OperatorNetwork)": 20 + 1 + 15 +
   * 1.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("OperatorNetwork").append(')') }
}
