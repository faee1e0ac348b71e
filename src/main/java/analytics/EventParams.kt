package analytics

import android.os.Bundle

import com.fentalix.beetsshort.ads.BiEventProperties

import org.json.JSONObject

class EventParams {
    private val values = mutableMapOf<String, Any>()

    /**
     * 传入 Double 类型参数
     * @param key BiEventProperties 枚举，仅用于获取属性名称
     * @param value Double 值
     */
    fun putDouble(key: BiEventProperties, value: Double): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    /**
     * 传入 Float 类型参数
     * @param key BiEventProperties 枚举，仅用于获取属性名称
     * @param value Float 值
     */
    fun putFloat(key: BiEventProperties, value: Float): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    /**
     * 传入 Int 类型参数
     * @param key BiEventProperties 枚举，仅用于获取属性名称
     * @param value Int 值
     */
    fun putInt(key: BiEventProperties, value: Int): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    /**
     * 传入 Long 类型参数
     * @param key BiEventProperties 枚举，仅用于获取属性名称
     * @param value Long 值
     */
    fun putLong(key: BiEventProperties, value: Long): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    /**
     * 传入 String 类型参数
     * @param key BiEventProperties 枚举，仅用于获取属性名称
     * @param value String 值
     */
    fun putString(key: BiEventProperties, value: String): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    /**
     * 传入 Map<String, String> 类型参数
     * @param paramMap Map 类型键值对参数
     */
    fun putAll(paramMap: Map<String, Any>): EventParams {
        paramMap.forEach { (key, value) ->
            values[key] = value
        }
        return this
    }

    fun putEventInt(key: ParamKey, value: Int): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    fun putEventLong(key: ParamKey, value: Long): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    fun putEventString(key: ParamKey, value: String): EventParams {
        values[key.name.lowercase()] = value
        return this
    }

    fun putString(key: ParamKey, value: String) = putEventString(key, value)

    fun put(key: ParamKey, value: String) = putEventString(key, value)

    fun putProperty(key: AnalyticsProperty, value: String) = putEventString(key, value)

    fun putLong(key: ParamKey, value: Long) = putEventLong(key, value)

    fun toBundle(): Bundle {
        val bundle = Bundle()
        values.forEach { (key, value) ->
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
            }
        }
        return bundle
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        values.forEach { (key, value) ->
            try {
                json.put(key, value)
            } catch (e: Exception) {
            }
        }
        return json
    }

    fun toMap(): Map<String,Any>{
        return HashMap(values)
    }

}
