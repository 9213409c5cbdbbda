/*
 * Holds numeric error codes as compile-time constants, each set to the negative of the digits in
 * its name, so ERROR_4000401 is -4000401. As const val members of an object, Kotlin callers get
 * the number inlined at compile time, and Java callers see public static final fields. The
 * declarations are not in numeric order, and nothing here maps a value back to its name, so
 * finding a code means searching for its digits.
 */
package com.pridalio.android.gamebase

object ErrorCodes {
    /**
     * New codes follow the same pattern: the name comes from the digits and the value is their
     * negation. The compiler does not reject two names sharing one value, so search for an
     * existing match before adding.
     */
    const val ERROR_5000202                             = -5000202

    const val ERROR_5040201                             = -5040201
    const val ERROR_5040202                             = -5040202

    const val ERROR_5100201                             = -5100201

    const val ERROR_5110201                             = -5110201

    const val ERROR_4040301                             = -4040301

    const val ERROR_4040302                             = -4040302

    const val ERROR_4040303                             = -4040303

    /**
     * The 40004xx run holds 401 to 406 here, but 409, 410 and 411 sit further down, so scan the
     * whole object for a prefix rather than one block.
     */
    const val ERROR_4000401                             = -4000401

    const val ERROR_4000402                             = -4000402

    const val ERROR_4000403                             = -4000403

    const val ERROR_4000404                             = -4000404

    const val ERROR_4000405                             = -4000405

    const val ERROR_4000406                             = -4000406

    const val ERROR_4040401                             = -4040401

    const val ERROR_4060401                             = -4060401

    const val ERROR_4100401                             = -4100401

    const val ERROR_4120401                             = -4120401

    const val ERROR_4120402                             = -4120402

    const val ERROR_4120403                             = -4120403

    const val ERROR_4120405                             = -4120405

    const val ERROR_4000921                             = -4000921

    const val ERROR_4000924                             = -4000924

    const val ERROR_4000920                             = -4000920

    const val ERROR_4000922                             = -4000922

    const val ERROR_4000923                             = -4000923

    /**
     * Every value is negative, so none equals the positive codes that ErrorPredicates tests or the
     * 0 it treats as success.
     */
    const val ERROR_4000001                             = -4000001

    const val ERROR_5110920                             = -5110920

    const val ERROR_4000002                             = -4000002

    const val ERROR_4100402                             = -4100402

    const val ERROR_4000003                             = -4000003

    const val ERROR_4100403                             = -4100403

    const val ERROR_4000004                             = -4000004

    const val ERROR_4000901                             = -4000901

    const val ERROR_4000005                             = -4000005

    const val ERROR_4040920                             = -4040920

    const val ERROR_4000006                             = -4000006

    const val ERROR_4000927                             = -4000927

    const val ERROR_4010001                             = -4010001

    const val ERROR_4040901                             = -4040901

    const val ERROR_4010002                             = -4010002

    const val ERROR_4040403                             = -4040403

    const val ERROR_4010003                             = -4010003

    const val ERROR_4000925                             = -4000925

    const val ERROR_4010004                             = -4010004

    const val ERROR_4120404                             = -4120404

    const val ERROR_5000001                             = -5000001

    const val ERROR_4000409                             = -4000409

    const val ERROR_5000002                             = -5000002

    const val ERROR_4040404                             = -4040404

    const val ERROR_4010101                             = -4010101

    const val ERROR_4100404                             = -4100404

    const val ERROR_4010204                             = -4010204

    const val ERROR_4100405                             = -4100405

    const val ERROR_4010205                             = -4010205

    const val ERROR_4000410                             = -4000410

    const val ERROR_4040101                             = -4040101

    const val ERROR_4000411                             = -4000411

    const val ERROR_4150101                             = -4150101

    const val ERROR_4130404                             = -4130404

    const val ERROR_5000101                             = -5000101

    const val ERROR_4130402                             = -4130402

    const val ERROR_4000201                             = -4000201

    const val ERROR_4001001                             = -4001001

    const val ERROR_4000202                             = -4000202

    const val ERROR_4041001                             = -4041001

    const val ERROR_4010202                             = -4010202

    const val ERROR_4001106                             = -4001106

    const val ERROR_4010203                             = -4010203

    const val ERROR_4001108                             = -4001108

    const val ERROR_4040201                             = -4040201

    const val ERROR_4001110                             = -4001110

    const val ERROR_4040202                             = -4040202

    const val ERROR_4050201                             = -4050201

    /**
     * Changing any value needs a rebuild of every module that reads it, since inlined copies keep
     * the old number.
     */
    const val ERROR_5000201                             = -5000201
}
