package com.pridalio.android.gamebase.resource

import android.annotation.SuppressLint
import android.content.Context
import java.lang.reflect.Modifier
import java.util.UUID

/**
 * Resource ids by name, the string constants of a class, and random ids.
 */
object ResourceIdResolver {

    /**
     * The id of the resource of that name and type ("string", "drawable", "raw", ...) in the app's
     * package; 0 when there is none.
     */
    @JvmStatic
    @SuppressLint("DiscouragedApi")
    fun getResourceId(context: Context, name: String?, type: String): Int {
        if (name.isNullOrEmpty()) {
            return 0
        }
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    @JvmStatic
    fun find(context: Context, name: String?, type: String): Int = getResourceId(context, name, type)

    @JvmStatic
    fun isValidResourceId(resourceId: Int): Boolean = resourceId != 0

    /**
     * The values of the static String fields a class declares (with publicOnly, only its public
     * ones), in declaration order; empty when the class cannot be loaded.
     */
    @JvmStatic
    fun getStringsInClass(className: String, publicOnly: Boolean): List<String> {
        val clazz = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return emptyList()
        }
        val values = ArrayList<String>()
        for (field in clazz.declaredFields) {
            val modifiers = field.modifiers
            if (field.type != String::class.java || !Modifier.isStatic(modifiers)) {
                continue
            }
            if (publicOnly && !Modifier.isPublic(modifiers)) {
                continue
            }
            try {
                field.isAccessible = true
                (field.get(null) as String?)?.let { values.add(it) }
            } catch (e: Exception) {
                // A field that cannot be read is left out.
            }
        }
        return values
    }

    @JvmStatic
    fun generateUuid(): String = UUID.randomUUID().toString()

    /**
     * Whether the two class names name the same class.
     */
    @JvmStatic
    fun matches(className: String?, otherClassName: String?): Boolean =
        className != null && className == otherClassName
}
