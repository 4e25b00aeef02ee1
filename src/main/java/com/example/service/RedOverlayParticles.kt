/*
 * Seeds 25 particles at random positions, then steps them about every 16 ms until the scope is
 * cancelled, moving each up by its own speed and wrapping it back to the bottom once it leaves the
 * top. The same loop grows the ripple radius only while it is positive.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.initAndAnimate(
    particles: SnapshotStateList<FloatingWellbeingService.DopamineParticle>,
    rippleRadius: MutableState<Float>
) {
    // Generate dopamine particles flowing upwards
    for (i in 1..25) {
        particles.add(
            FloatingWellbeingService.DopamineParticle(
                x = Random.nextFloat() * 1080f, // width scale metric
                y = Random.nextFloat() * 2000f, // height scale metric
                speed = Random.nextFloat() * 3.5f + 1.5f,
                radius = Random.nextInt(16) + 8
            )
        )
    }

    while (isActive) {
        // Flow upwards simulation
        particles.forEach { p ->
            p.y -= p.speed
            if (p.y < -50f) {
                // A particle that passes -50 restarts below the bottom at 2100 with a new random
                // x.
                p.y = 2100f
                p.x = Random.nextFloat() * 1080f
            }
        }
        // Progress ripple expansion if active
        if (rippleRadius.value > 0f) {
            // Growing 12 per tick from 1, the radius passes 500 on tick 42 and falls back to the
            // idle value of zero.
            rippleRadius.value += 12f
            if (rippleRadius.value > 500f) {
                rippleRadius.value = 0f
            }
        }
        delay(16)
    }
}
