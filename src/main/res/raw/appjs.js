// The reader page's script. The app calls setTextSize, setBackground, highlightTextWithTime and
// changeMediaSrc; every tap in the page goes back through nativeEventHandler.onEvent('click', json)
// as app.media.ElementTap reads it:
//   an image                      {tag: 'IMG', src, caption}
//   an image of a slideshow       {tag: 'SLIDESHOW', images: [...], captions: [...]}
//   a link to "article/<id>"      {tag: 'RELATED', src: 'article/<id>'}
//   any other link                {tag: 'A', href}
//   anything else                 {tag: <the element's tag>}
// Transcript lines carry their start time in seconds as data-time="12.5".

var backgrounds = {
    black: ['#000000', '#E0E0E0'],
    sepia: ['#F4ECD8', '#5B4636'],
    white: ['#FFFFFF', '#212121']
};

function setTextSize(size) {
    document.body.style.fontSize = size;
}

function setBackground(name) {
    var colors = backgrounds[name] || backgrounds.white;
    document.body.className = name;
    document.body.style.backgroundColor = colors[0];
    document.body.style.color = colors[1];
}

var highlighted = null;

// Marks the last transcript line that has started at `time` seconds and scrolls it into the band
// between `top` and `bottom`, both fractions of the page's visible height.
function highlightTextWithTime(time, top, bottom) {
    var lines = document.querySelectorAll('[data-time]');
    var current = null;
    for (var i = 0; i < lines.length; i++) {
        if (parseFloat(lines[i].getAttribute('data-time')) <= time) {
            current = lines[i];
        }
    }
    if (current === highlighted) {
        return;
    }
    if (highlighted) {
        highlighted.style.backgroundColor = '';
    }
    highlighted = current;
    if (!current) {
        return;
    }
    current.style.backgroundColor = 'rgba(255, 213, 79, 0.5)';
    var rect = current.getBoundingClientRect();
    var height = window.innerHeight;
    if (rect.top < top * height || rect.bottom > bottom * height) {
        window.scrollBy(0, rect.top - top * height);
    }
}

// Points the page's audio or video elements that play `src` at the local copy.
function changeMediaSrc(type, src, localSrc) {
    var media = document.getElementsByTagName(type);
    for (var i = 0; i < media.length; i++) {
        var element = media[i];
        if (element.getAttribute('src') === src) {
            element.setAttribute('src', localSrc);
            element.load();
        }
        var sources = element.getElementsByTagName('source');
        for (var j = 0; j < sources.length; j++) {
            if (sources[j].getAttribute('src') === src) {
                sources[j].setAttribute('src', localSrc);
                element.load();
            }
        }
    }
}

function captionOf(image) {
    var figure = image.closest('figure, li');
    var caption = figure ? figure.querySelector('figcaption, .caption') : null;
    return caption ? caption.textContent.trim() : (image.getAttribute('alt') || '');
}

function tapOf(target) {
    var image = target.closest('img');
    var slideshow = image ? image.closest('.feature-slideshow') : null;
    if (slideshow) {
        var images = [];
        var captions = [];
        var slides = slideshow.getElementsByTagName('img');
        for (var i = 0; i < slides.length; i++) {
            images.push(slides[i].getAttribute('data-src') || slides[i].getAttribute('src') || '');
            captions.push(captionOf(slides[i]));
        }
        return {tag: 'SLIDESHOW', images: images, captions: captions};
    }
    if (image) {
        return {tag: 'IMG', src: image.getAttribute('src') || image.getAttribute('data-src') || '',
            caption: captionOf(image)};
    }
    var link = target.closest('a');
    if (link) {
        var href = link.getAttribute('href') || '';
        if (href.indexOf('article/') === 0) {
            return {tag: 'RELATED', src: href};
        }
        return {tag: 'A', href: link.href};
    }
    return {tag: target.tagName};
}

document.addEventListener('click', function (event) {
    var target = event.target.nodeType === 1 ? event.target : event.target.parentElement;
    if (!target) {
        return;
    }
    var tap = tapOf(target);
    if (tap.tag === 'A' || tap.tag === 'RELATED') {
        event.preventDefault();
    }
    nativeEventHandler.onEvent('click', JSON.stringify(tap));
}, true);

// The app bar and the player bar lie over the page: its text starts below the one and ends above
// the other.
document.body.style.paddingTop = '64px';
document.body.style.paddingBottom = '120px';
