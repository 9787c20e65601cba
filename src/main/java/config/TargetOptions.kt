package config

object TargetOptions {
    val targetClass = "camerax.core.target.class"
    val targetName = "camerax.core.target.name"
}
