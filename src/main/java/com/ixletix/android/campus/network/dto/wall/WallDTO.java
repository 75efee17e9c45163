package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a wall, body[0] of twotor_social_get_wall_feeds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WallDTO {
    public List<WallPostDTO> posts;

    public WallDTO() {
    }
}
