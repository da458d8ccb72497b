package com.garbenor.wepark.network.entity

/**
 * 世界杯赛程表实体
 * totalSession 总场次 list 赛程list
 */
data class WorldCupRecord(

        val list: List<WorldCupRecordItem>,

        val totalSession: Int

)
