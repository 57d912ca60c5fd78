package com.lormetro.activity;

/**
 * 播种任务执行页面: the sowing task, reported on the same screen as the breeding task.
 */
public class SeedTaskActivity extends BreedActivity {

    @Override
    protected String getTaskTitle() {
        return "播种任务";
    }
}
