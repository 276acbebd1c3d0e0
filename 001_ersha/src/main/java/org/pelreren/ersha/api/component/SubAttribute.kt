/*
 * Defines the shared base for attributes: it stores each attribute's settings (priority, combat
 * power, name, type, placeholder) and gives subclasses entity helpers that read from and write to
 * an AttributeHandle. Call init first, because attributeHandle is lateinit and every handle-backed
 * helper reads it. Reads take the entity's AttributeData and add any temporary per-entity value
 * kept by the handle. Writes go back through the handle as damage changes, temporary attribute
 * values, stored placeholder values and cancellation. getFormulaValue fills placeholders into
 * formulaText and evaluates the result with the plugin's script engine.
 */
package org.pelreren.ersha.api.component

import javax.script.ScriptEngine
import kotlin.math.abs

import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.attribute.AttributeComponent
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.manager.data.Data
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion

/**
 * Cloneable lets one configured instance be copied through clone.
 */
abstract class SubAttribute : AttributeComponent, Cloneable {

    /**
     * Stores the settings that are later overridden as final properties of AttributeComponent.
     */
    constructor(priority: Int, combatPower: Double, attributeName: String, attributeType: AttributeType, placeholder: String) {
        this.priority = priority
        this.combatPower = combatPower
        this.attributeName = attributeName
        this.attributeType = attributeType
        this.placeholder = placeholder
    }

    // The built-in attributes name their arguments in two other ways; both map onto the constructor above.
    constructor(tick: Double, priority: Int, name: String, type: AttributeType, key: String) : this(priority, tick, name, type, key)

    /**
     * Here the first argument fills the combatPower slot, and type comes before name in this
     * argument order.
     */
    constructor(maxValue: Double, priority: Int, type: AttributeType, name: String, key: String) : this(priority, maxValue, name, type, key)

    @Suppress("unused")
    constructor(engine: ScriptEngine) : this(
        engine["priority"] as Int,
        engine["combatPower"].toString().toDouble(),
        engine["attributeName"].toString(),
        AttributeType.valueOf(engine["attributeType"].toString()),
        engine["placeholder"].toString()
    )

    final override val attributeName: String
    /**
     * -1.0 means no cap; any other value caps the result of the no-argument getRandomValue.
     */
    override var attributeValue = -1.0
    final override var priority: Int
    final override var combatPower: Double
    final override val attributeType: AttributeType
    final override val placeholder: String
    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var attributeHandle: AttributeHandle
    /**
     * Set by setMessages and copied into the handle only by replaceAttackMessage().
     */
    private var replaceAttackMessage = false
    @JvmField
    var skipFilter = false

    open override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean = true

    /**
     * Overloads that take a handle fall back to the simpler hook, so a subclass may override
     * either one.
     */
    open override fun runAttack(attacker: LivingEntity, entity: LivingEntity, handle: AttributeHandle): Boolean =
        runAttack(attacker, entity)

    open override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean = true

    open override fun runDefense(entity: LivingEntity, killer: LivingEntity, handle: AttributeHandle): Boolean =
        runDefense(entity, killer)

    open override fun run(entity: LivingEntity): Boolean = true

    open override fun run(entity: LivingEntity, handle: AttributeHandle): Boolean = run(entity)

    open override fun onLoad(): SubAttribute = this

    /**
     * Passes when the first element of this attribute's value is positive, with the temporary
     * value included, or when skipFilter is set. For example [0.0, 5.0] fails unless skipFilter is
     * true.
     */
    fun filter(entity: LivingEntity): Boolean = entity.getAttributeValue()[0].toDouble() > 0 || skipFilter

    fun init(handle: AttributeHandle): SubAttribute {
        this.attributeHandle = handle
        return this
    }

    /**
     * Only acts when the handle's flag is still false and this attribute triggered, so once one
     * attribute sets the flag to true, later attributes cannot clear it.
     */
    fun replaceAttackMessage() {
        if (!attributeHandle.replaceAttackMessage && trigger) {
            attributeHandle.replaceAttackMessage = replaceAttackMessage
        }
    }

    /**
     * These three getters read the current hit's context from the handle.
     */
    override fun isProjectileDamage(): Boolean = attributeHandle.isProjectile

    override fun isSkillDamage(): Boolean = attributeHandle.isSkillDamage

    override val damageIntensity: Double get() = attributeHandle.damageIntensity

    /**
     * The !! throws NullPointerException when the handle has no data for this entity;
     * getRandomValue catches that case.
     */
    override fun LivingEntity.getData(): AttributeData = attributeHandle.attributeData[uniqueId]!!

    override fun LivingEntity.getAttributeValue(defaultAttributeName: String): Array<Number> {
        // toServerName converts the given name before the data is looked up.
        var attributeValue = getData().getAttributeValue(defaultAttributeName.toServerName())
        // 如果有临时值，则加上临时值
        if (attributeHandle.containsTempAttributeKey(this, defaultAttributeName)) {
            val tempAttributeValue = attributeHandle.getTempAttributeValue(this, defaultAttributeName)
            // The temporary value is added to every element, so [10, 20] with a temporary value of
            // 5 becomes [15.0, 25.0].
            attributeValue =
                attributeValue.map { it.toDouble() + tempAttributeValue.toDouble() }
                    .toTypedArray()
        }
        return attributeValue
    }

    /**
     * Rolls a value from the entity's data and adds the temporary value. It then caps the sum at
     * the registered attribute's attributeValue when that is not -1. The result is stored under
     * the name's placeholder with init false, and the returned value comes from updateTempValue.
     * Example: roll 30, temporary 5, cap 25 gives 25.
     */
    override fun LivingEntity.getRandomValue(defaultAttributeName: String): Number {
        return try {
            val attributeValue = getData().run {
                val placeholder = defaultAttributeName.toPlaceholder()
                val attributeName = defaultAttributeName.toServerName()
                val tempValue = attributeHandle.getTempAttributeValue(this@getRandomValue, defaultAttributeName)
                val value = getRandomValue(attributeName).toDouble() + tempValue.toDouble()
                val rawAttribute = AttributePlus.attributeManager.attributeNameList[attributeName]
                return@run attributeHandle.updateTempValue(
                    false,
                    placeholder,
                    if (rawAttribute != null && rawAttribute.attributeValue != -1.0 && value > rawAttribute.attributeValue) {
                        rawAttribute.attributeValue
                    } else {
                        value
                    }
                )
            }
            return attributeValue
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Bukkit.getConsoleSender()
                .sendMessage("§f[§6AttributePlus§f] §f调用 getRandomValue 方法时 §6$defaultAttributeName §f属性不存在")
            0.0
        }
    }

    override fun LivingEntity.getRandomValue(): Number {
        val value = this.getRandomValue(attributeName)
        // A second cap from this attribute's own attributeValue. With attributeValue 40, a roll of
        // 55 returns 40; with -1.0 it returns 55.
        return if (attributeValue != -1.0 && value.toDouble() > attributeValue) {
            this@SubAttribute.attributeValue
        } else {
            value
        }
    }

    override fun LivingEntity.getAttributeValue(): Array<Number> {
        return getAttributeValue(attributeName)
    }

    override fun LivingEntity.getDamage(): Number {
        return attributeHandle.getDamage(this)
    }

    /**
     * setDamage replaces the damage, while addDamage passes a change to updateDamage.
     */
    override fun LivingEntity.setDamage(value: Double) {
        attributeHandle.setDamage(this, value)
    }

    override fun LivingEntity.addDamage(value: Double) {
        attributeHandle.updateDamage(this, value)
    }

    override fun LivingEntity.takeDamage(value: Double) {
        // A negative amount turns into an addition, so takeDamage(-3.0) acts like addDamage(3.0);
        // a positive amount is sent as its negation.
        if (Math.signum(value) == -1.0) {
            addDamage(abs(value))
        } else {
            attributeHandle.updateDamage(this, -value)
        }
    }

    override fun LivingEntity.addAttribute(defaultAttributeName: String, value: Double) {
        attributeHandle.updateTempAttributeValue(this, defaultAttributeName, value)
    }

    override fun LivingEntity.takeAttribute(defaultAttributeName: String, value: Double) {
        // Same sign handling as takeDamage, applied to the temporary attribute value.
        if (Math.signum(value) == -1.0) {
            addAttribute(defaultAttributeName, abs(value))
        } else {
            attributeHandle.updateTempAttributeValue(this, defaultAttributeName, -value)
        }
    }

    override fun LivingEntity.setAttribute(defaultAttributeName: String, value: Double) {
        // The trailing true is passed where addAttribute and takeAttribute omit it;
        // cancelAttribute passes -1 with the same flag.
        attributeHandle.updateTempAttributeValue(this, defaultAttributeName, value, true)
    }

    override fun LivingEntity.cancelAttribute(defaultAttributeName: String) {
        attributeHandle.updateTempAttributeValue(this, defaultAttributeName, -1, true)
    }

    override fun registerAttribute() {
        AttributePlus.attributeManager.registerAttribute(this)
    }

    fun loadConfiguration(): Array<Any> {
        return AttributePlus.configurationManager.initAttribute(this)
    }

    /**
     * Every storageValue overload ends here, and init is false unless it is passed explicitly.
     */
    override fun storageValue(pair: Pair<String, Double>, init: Boolean) {
        attributeHandle.updateTempValue(init, pair.first, pair.second)
    }

    override fun storageValue(pair: Pair<String, Double>) {
        storageValue(pair, false)
    }

    override fun Data<String, Double>.storageValue() {
        storageValue(false)
    }

    override fun Data<String, Double>.storageValue(init: Boolean) {
        // Uses the Data entry's key as the placeholder and its value as the amount.
        storageValue(key to value, init)
    }

    override fun storageValue(placeholder: String, value: Double, init: Boolean) {
        storageValue(placeholder to value, init)
    }

    override fun storageValue(placeholder: String, value: Double) {
        storageValue(placeholder, value, false)
    }

    /**
     * Only records the list and flag; nothing reaches the handle until replaceAttackMessage()
     * runs.
     */
    override fun List<String>.setMessages(replaceAttack: Boolean) {
        this@SubAttribute.message = this@setMessages
        this@SubAttribute.replaceAttackMessage = replaceAttack
    }

    override fun List<String>.setMessages() {
        setMessages(false)
    }

    override fun Boolean.setCancelled() {
        attributeHandle.setCancelled(this)
    }

    override fun Boolean.setSkipFilter() {
        skipFilter = this
    }

    /**
     * The receiver is a percentage: a random draw times 100 is compared with it. A draw of 0.3
     * gives 30, so 25.0.chance() is false for that draw.
     */
    override fun Double.chance(): Boolean {
        return AttributePlus.random.nextDouble() * 100 < this
    }

    override fun String.setFormula() {
        formulaText = this
    }

    override fun String.setHologram() {
        hologramText = this
    }

    /**
     * 是否异步
     * true-异步
     * false-主线程同步
     * 默认为 true(异步)
     */
    override fun Boolean.setAsync() {
        asynchronous = this
    }

    override fun Boolean.setSyncUpdateState() {
        // Other types log a console notice and leave syncUpdate unchanged.
        if (attributeType != AttributeType.UPDATE && attributeType != AttributeType.RUNTIME) {
            console().sendMessage("&f[&6AttributePlus&f] [&6$attributeName&f] §f属性非 UPDATE/RUNTIME 类型,无需 setSyncUpdateState 方法")
            return
        }
        syncUpdate = this
    }

    /**
     * Uses the second element, so [5, 10] with combatPower 2.0 gives 20.0.
     */
    override fun getCombatPower(value: Array<Number>): Double = value[1].toDouble() * this.combatPower

    /**
     * Custom formulas apply only when MinecraftVersion.major is in 0..11 and formulaText is not
     * empty; otherwise the caller's default is used. Each chunk after a "{" is cut at "}" to get a
     * placeholder name. Example: "{entityA:damage}*2" yields "entityA:damage"; the attacker's
     * value for damage, say 12.0, then turns the text into "12.0*2", which evaluates to 24.0.
     */
    open override fun getFormulaValue(defaultFormula: () -> Double): Double {
        // major 在 0..11 内时，采用自身计算公式(未配置则默认计算)
        if (MinecraftVersion.major in 0..11 && formulaText.isNotEmpty()) {
            var newFormula = formulaText
            formulaText.split("{").forEach {
                val search = it.split("}")[0]
                val value = when (search) {
                    "attackerAttack" -> attributeHandle.attackerOrKiller.getDamage().toDouble() // 攻击者基础攻击力
                    "value" -> attributeHandle.attackerOrKiller.getRandomValue().toDouble()    // 触发者属性
                    "entityAttack" -> attributeHandle.entity.getDamage().toDouble()            // 攻击目标基础攻击力
                /* 其他 */
                    else -> {
                        // A prefix before ":" selects the side: entityA is the attacker or killer
                        // and entityB is the target. Any other name resolves to 0.0.
                        val text = search.split(":")
                        when (text[0]) {
                            /* 攻击者属性 */
                            "entityA" -> {
                                // Negative attribute values are raised to 0.0 before substitution.
                                attributeHandle.attackerOrKiller.getRandomValue(text[1].toServerName()).toDouble().coerceAtLeast(0.0)
                            }
                            /* 目标属性 */
                            "entityB" -> {
                                attributeHandle.entity.getRandomValue(text[1].toServerName()).toDouble().coerceAtLeast(0.0)
                            }
                            else -> {
                                0.0
                            }
                        }
                    }
                }
                // replace changes every occurrence, so a placeholder that appears twice takes the
                // same value in both places.
                newFormula = newFormula.replace("{$search}", "$value")
            }
            // The script engine's result is converted through its string form, so it must print as
            // a number.
            return AttributePlus.engine.eval(newFormula).toString().toDouble()
        }
        return defaultFormula()
    }

    /* =====================================================算法接口===================================================== */
    @JvmField
    @Deprecated("你不应该修改该变量")
    var syncUpdate = false

    /**
     * 是否异步
     * true-异步
     * false-主线程同步
     * 默认为 true(异步)
     */
    @JvmField
    var asynchronous = true

    /**
     * 是否触发
     */
    @JvmField
    var trigger = false

    /**
     * Empty by default; filled by setMessages.
     */
    @JvmField
    var message: List<String> = arrayListOf()

    /**
     * 全息
     */
    @JvmField
    var hologramText = ""

    /**
     * 自定义计算公式
     *
     * {entityA:${属性名}}:      攻击者/触发者相关属性值
     * {entityB:${属性名}}:      受击者相关属性值
     * {attackerAttack}:        攻击者基础攻击力
     * {entityAttack}:          受击者基础攻击力
     * {value}:                 触发者属性值 (SubAttribute.LivingEntity.getRandomValue调用属性值)
     */
    @JvmField
    var formulaText = ""
    /* =====================================================算法接口===================================================== */

    // The built-in attributes call the entity helpers with the entity as first argument.
    @JvmName("getDataOf") fun getData(entity: LivingEntity) = entity.getData()
    /**
     * Kotlin compiles an extension such as LivingEntity.getAttributeValue() to the same JVM
     * signature as these entity-first wrappers, so the JvmName annotations are needed to avoid a
     * platform declaration clash.
     */
    @JvmName("getAttributeValueOf") fun getAttributeValue(entity: LivingEntity) = entity.getAttributeValue()
    @JvmName("getAttributeValueOf") fun getAttributeValue(entity: LivingEntity, name: String) = entity.getAttributeValue(name)
    @JvmName("getRandomValueOf") fun getRandomValue(entity: LivingEntity) = entity.getRandomValue()
    @JvmName("getRandomValueOf") fun getRandomValue(entity: LivingEntity, name: String) = entity.getRandomValue(name)
    @JvmName("getDamageOf") fun getDamage(entity: LivingEntity) = entity.getDamage()
    @JvmName("addDamageOf") fun addDamage(entity: LivingEntity, value: Double) = entity.addDamage(value)
    @JvmName("takeDamageOf") fun takeDamage(entity: LivingEntity, value: Double) = entity.takeDamage(value)
    @JvmName("chanceOf") fun chance(value: Double) = value.chance()
    @JvmName("setCancelledOf") fun setCancelled(value: Boolean) = value.setCancelled()
    @JvmName("setMessagesOf") fun setMessages(list: List<String>, replaceAttack: Boolean) = list.setMessages(replaceAttack)

    /**
     * Object.clone makes a shallow copy, so the copy shares the message list and, if init already
     * ran, the same handle.
     */
    public override fun clone(): SubAttribute = super.clone() as SubAttribute

}
