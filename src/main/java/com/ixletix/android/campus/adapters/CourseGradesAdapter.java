/*
 * Shows course grade entries in a RecyclerView, one row per CourseGradesDTO, with the instance
 * name and either the raw grade or its percentage. The constructor and addAll keep the list
 * reference they are given, so clear and clearAll empty the caller's list too.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.course.CourseGradesDTO;

import java.util.List;

public class CourseGradesAdapter extends BaseRecyclerAdapter<CourseGradesAdapter.CourseGradesViewHolder> {
    private List<CourseGradesDTO> mGrades;
    private Context mContext;

    public CourseGradesAdapter(Context context, List<CourseGradesDTO> grades) {
        mGrades = grades;
        mContext = context;
        notifyDataSetChanged();
    }

    public void addAll(List<CourseGradesDTO> grades) {
        mGrades = grades;
        notifyDataSetChanged();
    }

    @Override
    public CourseGradesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.course_grades_list_item, viewGroup, false);
        return new CourseGradesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseGradesViewHolder holder, int position) {
        CourseGradesDTO item = mGrades.get(position);
        goneIfNull(holder.fullname, item.instancename);
        // A grade equal to "-" (case ignored) shows that grade parsed as HTML in normal weight;
        // any other grade shows grade_percentage with the name in bold. A null grade throws here.
        if( item.grade.equalsIgnoreCase("-")) {
            goneIfNull(holder.percent, Html.fromHtml(item.grade));
            // The percent view's typeface is the base and only the style changes; both branches
            // set it because recycled rows keep the previous style.
            holder.fullname.setTypeface(holder.percent.getTypeface(), Typeface.NORMAL);
        } else {
            goneIfNull(holder.percent, item.grade_percentage);
            holder.fullname.setTypeface(holder.percent.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public int getItemCount() {
        return mGrades.size();
    }

    public void clear() {
        mGrades.clear();
        notifyDataSetChanged();
    }

    /**
     * The size is read before clearing, since afterwards it is 0; notifying only the removed range
     * lets RecyclerView animate the removal, unlike clear, which redraws everything.
     */
    public void clearAll() {
        int size = mGrades.size();
        mGrades.clear();
        notifyItemRangeRemoved(0, size);
    }

    public static class CourseGradesViewHolder extends RecyclerView.ViewHolder {
        public TextView fullname;
        public TextView percent;

        public CourseGradesViewHolder(View convertView) {
            super(convertView);
            fullname = (TextView) convertView.findViewById(R.id.fullname);
            percent = (TextView) convertView.findViewById(R.id.percent);
        }
    }

}
