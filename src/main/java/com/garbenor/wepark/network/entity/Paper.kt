package com.garbenor.wepark.network.entity

//组卷
data class Paper(
    val completionNum: Int = 0,   //完成
    val completionTime: String?,//完成时间
    val examinationId: Int=0, //考试id
    val examinationStudentId: Int=0, // 考试学生id,
    val gradeName: String="", // 年级,
    val endTime: String="", // 结束时间
    val insertTime: String="", // 创建时间,
    val paperId: Int=0, // 试卷id,
    val paperType: Int=0, // 试卷类型,
    val courseType: Int?, // 练习类型 ,
    val scheduleId: Int=0, // 课程表id,
    val courseId: Int=0, // 课程id,
    val paperName: String="", //试卷名称,
    val points: Int?, // 答题分数,
    val questionsNum: Int=0, //问题数量,
    val type: Int=0, //类型
    val scoreNum: Int=0, // 共分,
    val state: Int = 0, //是否答题
    val subjectName: String="", // 科目,
    val time: Int? // 答题时间 分钟

)
