package org.pelreren.ersha.attribute.enums

/**
 * 属性来源类型
 *
 * 攻击
 * 防御
 * 更新
 * 运行
 * 其他
 *
 */
enum class AttributeType {

    /**
     * Declaration order fixes each constant's ordinal.
     */
    ATTACK,

    DEFENSE,

    UPDATE,

    RUNTIME,

    OTHER

}
